/*
 * Base class for the hub screen's binding: a subclass maps the views and passes them in, and the
 * constructor stores the drawer, its navigation view and the included content binding.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Holds the hub screen: the DrawerLayout root, its NavigationView and the included
 * content_lookingfor binding, content.
 */
public abstract class LookingForBinding extends ViewDataBinding {
    public final WellnessBaseBinding content;
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;
    protected LookingForBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , WellnessBaseBinding content, DrawerLayout drawerLayout, NavigationView navView) {
        super(bindingComponent, root_, localFieldCount);
        this.content = content;
        // Registers content as contained, so rebinds the child requests go through this binding.
        setContainedBinding(this.content);
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }
}
