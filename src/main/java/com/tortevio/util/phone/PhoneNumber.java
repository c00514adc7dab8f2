package com.tortevio.util.phone;

/**
 * A phone number as the stores give it (Norwegian, eight digits, maybe with +47 or spaces), in
 * the forms to dial and to show.
 */
public final class PhoneNumber {
    private final String countryCode;
    private final String number;

    private PhoneNumber(String countryCode, String number) {
        this.countryCode = countryCode;
        this.number = number;
    }

    public static PhoneNumber parse(String text) {
        String digits = text == null ? "" : text.replaceAll("[^0-9+]", "");
        if (digits.startsWith("+47")) {
            return new PhoneNumber("+47", digits.substring(3));
        } else if (digits.startsWith("0047")) {
            return new PhoneNumber("+47", digits.substring(4));
        }
        return new PhoneNumber(digits.startsWith("+") ? "" : "+47", digits);
    }

    public String toDialString() {
        return countryCode + number;
    }

    /** Eight digits in pairs ("22 00 10 01"); other lengths as they are. */
    public String toDisplayString() {
        if (number.length() != 8) {
            return number;
        }
        return number.substring(0, 2) + " " + number.substring(2, 4) + " " + number.substring(4, 6) + " " + number.substring(6);
    }
}
