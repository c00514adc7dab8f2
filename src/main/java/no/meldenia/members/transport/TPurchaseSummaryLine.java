/*
 * One purchase line: name, amount, discount and price, all as Strings.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPurchaseSummaryLine implements Serializable {
    public String name;
    public String amount;
    public String discount;
    public String price;
}
