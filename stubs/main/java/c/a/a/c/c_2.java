/*
 * Stand-in (part of the network library replacement, see c.a.a.a_2): a callback that takes the
 * answer's body as it is.
 */
package c.a.a.c;

public abstract class c_2 extends Callback<String> {
    @Override
    public String convert(String body) {
        return body;
    }
}
