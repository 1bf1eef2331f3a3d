// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.dal;

import com.pax.dal.entity.EPiccType;

/** The terminal's devices. Obtain it with com.pax.dal.stub.DalStub.getDal(). */
public interface IDAL {
    IPed getPed();

    IPicc getPicc(EPiccType type);

    IIcc getIcc();

    IMag getMag();

    ICardReaderHelper getCardReaderHelper();

    ISys getSys();

    IPrinter getPrinter();
}
