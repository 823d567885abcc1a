package hr.fer.ztel.ictaac.egalerija.components;

/**
 * Callback that receives the changed TabData.
 */
public interface OnTabDataChangeListener {

    void onTabDataChange(TabData tabData);

}
