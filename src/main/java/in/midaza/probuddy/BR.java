package in.midaza.probuddy;

/** Ids of the bindings' variables; 0 stands for all of them. */
public class BR {
  public static final int _all = 0;
  public static final int appointment = 1;
}
