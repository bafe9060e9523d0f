/*
 * Maps each menu entry to a numeric position and back again.
 */
package com.eltanix.adrtool2021.enums;

public enum MenuFragments {
    SettingsActivity(0),
    FragmentHome(1),
    FragmentTransport(2),
    FragmentTunnels(3),
    FragmentTransportDocs(4),
    FragmentPackaging(5),
    FragmentInstructions(6),
    FragmentTermsAndConditions(7),
    FragmentContact(8),
    SupportersWeb(9),
    FragmentNews(10)
    ;

    int position;

    MenuFragments(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Unknown positions fall back to FragmentHome rather than null, so a position of 42 gives
     * FragmentHome.
     */
    public static MenuFragments fromPosition(int position)
    {
        for (MenuFragments e : values()) {
            if (e.position == position) {
                return e;
            }
        }
        return MenuFragments.FragmentHome;
    }
}
