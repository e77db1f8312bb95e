/*
 * Static forwarders: each method hands its arguments unchanged to the same-named method of h1,
 * returning h1's result from a and b, while c and d return nothing.
 */
package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.f_2;

public final class g1 {
    public static final q a(d1 parent) {
        return h1.a(parent);
    }

    public static q b(d1 parent, int mask, Object marker) {
        return h1.b(parent, mask, marker);
    }

    public static final void c(f_2 context, CancellationException cause) {
        h1.c(context, cause);
    }

    public static void d(f_2 context, CancellationException cause, int mask, Object marker) {
        h1.d(context, cause, mask, marker);
    }
}
