/*
 * Adapts the q8 callback to an fm0 target, passing each v8 received in a() to the target's f().
 */
package app.screen;

import com.google.android.gms.internal.ads.fm0;
import com.google.android.gms.internal.ads.q8;
import com.google.android.gms.internal.ads.v8;

final class ListenerForwarder implements q8 {
    final fm0 target;

    ListenerForwarder(fm0 fm0Var) {
        this.target = fm0Var;
    }

    @Override
    public final void a(v8 v8Var) {
        this.target.f(v8Var);
    }
}
