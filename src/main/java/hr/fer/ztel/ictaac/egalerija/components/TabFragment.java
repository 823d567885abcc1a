/*
 * Contract for a tab fragment that accepts updated TabData from its host.
 */
package hr.fer.ztel.ictaac.egalerija.components;

public interface TabFragment {
    public void changeTabData(TabData tabData);
}
