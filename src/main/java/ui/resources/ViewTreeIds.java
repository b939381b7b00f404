/*
 * Exposes R.id.view_tree_view_model_store_owner as a static constant; the private constructor
 * prevents instances.
 */
package ui.resources;

final public class ViewTreeIds {

    public static final int view_tree_view_model_store_owner;

    static {
        view_tree_view_model_store_owner = com.solmelia.eru.R.id.view_tree_view_model_store_owner;
    }
    private ViewTreeIds() {}
}
