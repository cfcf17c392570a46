/*
 * Stand-in (part of the network library replacement, see c.a.a.a_2): the callback base that the
 * string callback c_2 and the app's BeanCallBack share.
 */
package c.a.a.c;

public abstract class Callback<T> {
    /** turns the answer's body into T; called off the main thread */
    public abstract T convert(String body);

    /** the converted answer; called on the main thread */
    public abstract void a(com.lzy.okgo.model.a_2<T> response);
}
