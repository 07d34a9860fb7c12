package com.fenlara.lib.app;

/**
 * This is a bean that defines a tab in the TabBar.
 *
 */
public abstract class TabStyleBean {

    /**
     * Each constant carries the fully qualified class name of the activity for that tab type.
     */
    public enum TYPE {
        map(MainMapActivity.class.getName()),
        update(UpdateActivity.class.getName());

        public final String tabBeanTypeClass;

        TYPE(String tabBeanTypeClass) {
            this.tabBeanTypeClass = tabBeanTypeClass;
        }
    }

}
