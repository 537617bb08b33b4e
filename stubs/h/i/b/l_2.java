package h.i.b;

/** Stand-in for the support library's big-text notification style. */
public class l_2 {
    /** The big text. */
    public CharSequence b;
}
