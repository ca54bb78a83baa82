/*
 * Serializable type with no fields or methods, so it carries no data.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

public class EmptyModel implements Serializable {

}
