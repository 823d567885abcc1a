package hr.fer.ztel.ictaac.egalerija.components;

/**
 * Lets a tab, identified by its string, be enabled, disabled or advanced past.
 */
public interface OnTabStatusChangeListener {

    void enableTab(String tab);

    void disableTab(String tab);

    void selectNextTab(String tab);
}
