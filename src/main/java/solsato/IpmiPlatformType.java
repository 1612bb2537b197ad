/*
 * Enumerates platform kinds for IPMI nodes, including an UNKNOWN constant.
 */
package solsato;

enum IpmiPlatformType {
    UNKNOWN,
    HP_SL_6000,
    HP_SL_6500;
};
