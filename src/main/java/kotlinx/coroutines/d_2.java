/*
 * Static entry points that pass every argument unchanged to the method of the same name on e_2 and
 * return its result; b also forwards its int mask and Object marker as given.
 */
package kotlinx.coroutines;

import kotlin.coroutines.c;
import kotlin.coroutines.f_2;
import kotlin.jvm.b.p;
import kotlin.m;

public final class d_2 {
    public static final d1 a(d0 scope, f_2 context, CoroutineStart start, p<? super d0, ? super c<? super m>, ? extends Object> block) {
        return e_2.a(scope, context, start, block);
    }

    public static d1 b(d0 scope, f_2 context, CoroutineStart start, p block, int mask, Object marker) {
        return e_2.b(scope, context, start, block, mask, marker);
    }

    public static final <T> Object c(f_2 context, p<? super d0, ? super c<? super T>, ? extends Object> block, c<? super T> continuation) {
        return e_2.c(context, block, continuation);
    }
}
