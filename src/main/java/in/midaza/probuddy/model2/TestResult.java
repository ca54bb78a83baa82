/*
 * Serializable bean of a serial number, a question text, an answer text and a score.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** A self-assessment question: testName = question, comment = chosen answer, score = its option index. */
public class TestResult implements Serializable {
    private int serialNumber;
    private String testName;
    /**
     * Starts as an empty string, so getComment returns "" rather than null until a caller sets it.
     * score has a setter but no getter.
     */
    private String comment = "";
    private int score;

    public int getSerialNumber() { return serialNumber; }
    public void setSerialNumber(int serialNumber) { this.serialNumber = serialNumber; }
    public String getTestName() { return testName; }
    public void setTestName(String testName) { this.testName = testName; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public void setScore(int score) { this.score = score; }
}
