/*
 * Static helpers: nullToEmpty turns null into an empty string, and toParam builds "key=value&", or
 * returns nothing when val is null.
 */
package in.midaza.probuddy.ccavenue;

public class CcaUtils
{
    public static Object nullToEmpty(Object obj)
    {
        return (obj==null) ? "" : obj;
    }

    public static String toParam(String key, String val)
    {
        if(val!=null)
            return key.concat("=").concat(val).concat("&");
        else
            return "";
    }
}
