/*
 * Callback receiving each reader's text with a valid flag; ProtocolsRFID also passes cara.
 */
package com;

public interface RFIDConect {

    void setData(boolean valide, String text);
    void setData(boolean valide, String text, int cara);

}
