package de.melvono.cyreno.common_ui.ui.interfaces;

/**
 * Interface for starting a different TabViewHost
 *
 */
public interface OnFragmentOpenInterface {
}
