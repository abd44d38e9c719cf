package de.melvono.cyreno.ytitty.bl;

import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;

/**
 * Lists all API methods of the Cyreno backend. Tries to hide the technical interface (Http, json etc.) to ease local communication with server
 *
 */
public interface YtittyApiManagerInterface extends GeneralBusinessLogicInterface, YtittyBLInterface {


}
