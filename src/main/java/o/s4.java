package o;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

@f2(f2.a.LIBRARY_GROUP_PREFIX)
public interface s4 {
    void a(l4 menu, boolean allMenusAreClosing);

    void d(a cb);

    void i(boolean flag);

    void l(Context context, l4 menu);

    t4 g(ViewGroup root);

    boolean f(x4 subMenu);

    boolean j();

    boolean c(l4 menu, o4 item);

    boolean k(l4 menu, o4 item);

    int getId();

    Parcelable h();

    void e(Parcelable state);

    /**
     * Callback type that d accepts; its a receives the menu together with the all-menus-closing
     * flag.
     */
    interface a {

        void a(@u1 l4 menu,
                boolean allMenusAreClosing);

        boolean b(@u1 l4 subMenu);
    }
}
