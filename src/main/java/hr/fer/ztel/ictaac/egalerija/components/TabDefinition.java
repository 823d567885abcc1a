/*
 * Immutable description of one tab: its layout and content view ids, label resource, tag, number
 * text and the Fragment shown in it, plus a random id.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.app.Fragment;

import java.util.UUID;

public class TabDefinition {

    private final int tabLayoutId;
    private final int tabContentViewId;
    private final Fragment fragment;
    private final String tag;

    private final String number;
    private final int label;

    private final String tabUuid;

    /**
     * The content view id comes before the layout id in the parameter list. A new random UUID is
     * drawn for each instance, so two definitions with identical arguments still have different
     * ids.
     */
    public TabDefinition(int tabContentViewId, int tabLayoutId, int label, String tag, String number, Fragment fragment) {
        this.tabUuid = UUID.randomUUID().toString();
        this.tabContentViewId = tabContentViewId;
        this.tabLayoutId = tabLayoutId;
        this.label = label;
        this.number = number;
        this.tag = tag;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getTabLayoutId() {
        return tabLayoutId;
    }

    public String getTag() {
        return tag;
    }

    public String getNumber() {
        return number;
    }

    public int getLabel() {
        return label;
    }

    public int getTabContentViewId() {
        return tabContentViewId;
    }

    public String getId() {
        return tabUuid;
    }
}
