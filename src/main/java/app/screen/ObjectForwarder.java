/*
 * An fm0 that also serves as an r8, passing each object from a() to its inherited e().
 */
package app.screen;

import com.google.android.gms.internal.ads.fm0;
import com.google.android.gms.internal.ads.r8;

final class ObjectForwarder extends fm0 implements r8 {
    ObjectForwarder(ObjectForwarderOwner owner) {
    }

    @Override
    public final void a(Object obj) {
        super.e(obj);
    }
}
