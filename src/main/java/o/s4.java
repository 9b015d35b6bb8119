package o;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface s4 {
    void a(MenuBuilder menu, boolean allMenusAreClosing);

    void d(a cb);

    void i(boolean flag);

    void l(Context context, MenuBuilder menu);

    MenuView g(ViewGroup root);

    boolean f(SubMenuBuilder subMenu);

    boolean j();

    boolean c(MenuBuilder menu, MenuItemImpl item);

    boolean k(MenuBuilder menu, MenuItemImpl item);

    int getId();

    Parcelable h();

    void e(Parcelable state);

    /**
     * Callback type that d accepts; its a receives the menu together with the all-menus-closing
     * flag.
     */
    interface a {

        void a(@NonNull MenuBuilder menu,
                boolean allMenusAreClosing);

        boolean b(@NonNull MenuBuilder subMenu);
    }
}
