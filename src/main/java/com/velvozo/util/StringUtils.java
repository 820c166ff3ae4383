/*
 * Static string helpers: a byte dump for display, two delimiter splitters that return Vectors, and
 * validators for IPv4 addresses, ports, positive numbers and alphanumeric text. isValidIpv4 relies
 * on splitNonBlank, parseIpPort combines the port and IPv4 checks, and positiveOrNull relies on
 * isPositiveNumber. Each validator catches exceptions and answers false or null instead of
 * throwing.
 */
package com.velvozo.util;

import com.velvozo.log.Logger;

import java.util.Vector;

public final class StringUtils {
    /**
     * Writes the first end bytes as signed decimals, each followed by a space: {1, -2} with end 2
     * gives "1 -2 "; an end past the array length throws.
     */
    public static String toByteString(byte[] bytes, int end) {
        String result = "";

        for (int i = 0; i < end; i++) {
            result = String.valueOf(result) + bytes[i] + " ";
        }

        return result;
    }

    /**
     * Splits text on the delimiter, keeping blank segments.
     */
    public static Vector splitToVector(String text, String delimiter) {
        // Null or empty text gives null rather than an empty Vector.
        Vector result = null;

        try {
            if (text != null && text.length() > 0) {
                result = new Vector();
                int pos = text.indexOf(delimiter);
                String tmp = text;

                while (pos >= 0) {
                    result.addElement(tmp.substring(0, pos));
                    tmp = tmp.substring(pos + delimiter.length());

                    // Searching stops once the remainder is blank: "a,,b" on "," gives "a", "" and
                    // "b", while "a," gives only "a".
                    if (tmp != null && tmp.trim().length() > 0) {
                        pos = tmp.indexOf(delimiter);
                    } else {
                        pos = -1;
                    }
                }

                // If there is a trailing segment, append it.
                if (tmp != null && tmp.length() > 0 && tmp.compareTo(delimiter) != 0) {
                    // A whitespace-only remainder is kept as it is, so "a, " on "," yields "a" and
                    // " ".
                    result.addElement(tmp);
                }
            }
        } catch (Exception ex) {
                Logger.log(5, "INFOR", "parseStrArry exception = "
                    + ex.getMessage());
                ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the two-part split [ip, port] only when a colon appears after the first character,
     * the split gives exactly two parts, the port passes isValidPort and the address passes
     * isValidIpv4. Null input, ":80", "a:b:c" and a trailing colon all give null.
     */
    public static String[] parseIpPort(String addr) {
        String[] tmp_addr = null;
        try {
            if (addr.indexOf(":") > 0) {
                tmp_addr = addr.split(":");
            }
        } catch (Exception e) {}

        if (tmp_addr == null || tmp_addr.length != 2) {
            return null;
        }

        if (isValidPort(tmp_addr[1]) && isValidIpv4(tmp_addr[0])) {
            return tmp_addr;
        } else { 
            return null;
        }
    }

    /**
     * Splits text while discarding blank fragments.
     */
    public static Vector splitNonBlank(String text, String delimiter) {
        Vector result = null;

        try {
            if (text != null && text.length() > 0) {
                result = new Vector();
                int pos = text.indexOf(delimiter);
                String tmp = text;

                while (pos >= 0) {
                    String element = tmp.substring(0, pos);
                    // Segments that are blank after trimming are dropped, but the segments kept
                    // are not trimmed: "a,, b" gives "a" and " b".
                    if (element != null && element.trim().length() > 0) {
                        result.addElement(element);
                    }

                    tmp = tmp.substring(pos + delimiter.length());

                    if (tmp != null && tmp.trim().length() > 0) {
                        pos = tmp.indexOf(delimiter);
                    } else {
                        pos = -1;
                    }
                }

                // As in splitToVector, a whitespace-only remainder still passes this check and is
                // added.
                if (tmp != null && tmp.length() > 0 && tmp.compareTo(delimiter) != 0) {
                    result.addElement(tmp);
                }
            }
        } catch (Exception ex) {
            Logger.log(5, "INFOR", "parseStrArry exception = "
                + ex.getMessage());
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns true when the text holds four non-blank dot-separated numbers in 0..255.
     */
    public static boolean isValidIpv4(String addr) {
        boolean result = false;

        try {
            if (addr != null) {
                addr.split("\\.");
                // Empty fragments are dropped before counting, and the split that keeps them must
                // give four too, so only exactly four non-blank parts pass this size check.
                Vector tmp_addr = splitNonBlank(addr, ".");

                if (tmp_addr != null && tmp_addr.size() == 4 && addr.split("\\.", -1).length == 4) {
                    int n = 0;

                    for (n = 0; n < 4; n++) {
                        // Each part must parse as an int in 0..255: a non-numeric part throws into
                        // the catch, and a part such as 256 breaks the loop, so n stays below 4.
                        int tmp = Integer.parseInt((String) tmp_addr.get(n));
                        if (tmp < 0 || tmp > 255) {
                            break;
                        }
                    }

                    if (n == 4) {
                        tmp_addr.clear();
                        result = true;
                    }
                }
            }
            
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Returns true when value is a strictly positive Long.
     */
    public static boolean isPositiveLong(String addr) {
        boolean result = false;

        try {
            if (addr != null) {
                // The input is trimmed first; "0", "-3", "1.5" and null all yield false.
                long tmp = Long.parseLong(addr.trim());
                if (tmp > 0) {
                    result = true;
                }
            }
            
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Returns true when the text consists only of ASCII letters and digits.
     */
    public static boolean isAlphanumeric(String s) {
        boolean result = false;

        try {
            int num = 0;
            // All 26 letters in both cases and all ten digits are present, so the first character
            // outside ASCII letters and digits breaks the loop with i below the length; null or
            // empty text yields false.
            final String comparator = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstvuwxyz0123456789";
            if (s != null) {
                num = s.length();
                if (num > 0) {
                    int i=0;
                    for (i = 0; i<s.length(); i++) {
                        int n = comparator.indexOf(s.charAt(i));
                        if (n < 0) {
                            break;
                        }
                    }
    
                    if (i == s.length()) {
                        result = true;
                    }
                }  
            }

        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Returns true when value is a valid positive port string.
     */
    public static boolean isValidPort(String port) {
        boolean result = false;

        try {
            if (port != null) {
                // The value is trimmed before parsing, so " 80 " passes.
                long tmp = Long.parseLong(port.trim());
                // Accepts 1 to 65535. Zero, negatives and values above 65535 yield false.
                if (tmp > 0 && tmp <= 65535L) {
                    result = true;
                }
            }
            
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Returns true when value is a strictly positive Long.
     * Strict numeric format validation rejects entries such as "1x", "xx", and "1.1".
     */
    private static boolean isPositiveNumber(String str) {
        boolean result = false;

        try {
            if (str != null) {
                long tmp = Long.parseLong(str.trim());
                if (tmp > 0) {
                    result = true;
                }
            }
            
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Returns the value only when it is a strictly positive Long.
     */
    public static String positiveOrNull(String value) {
        // The original string is returned untrimmed, so " 42 " comes back with its spaces once
        // isPositiveNumber accepts it.
        if (isPositiveNumber(value)) {
            return value;
        } else {
            return null;
        }
    }}
