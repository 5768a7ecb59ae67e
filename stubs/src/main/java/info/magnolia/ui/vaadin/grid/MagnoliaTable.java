// Stand-in for the Magnolia type info.magnolia.ui.vaadin.grid.MagnoliaTable: a selectable Vaadin table.
package info.magnolia.ui.vaadin.grid;

import com.vaadin.v7.ui.Table;

public class MagnoliaTable extends Table {

    public MagnoliaTable() {
        setSelectable(true);
        setImmediate(true);
    }
}
