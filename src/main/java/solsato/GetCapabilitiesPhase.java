/*
 * Names the two phases of a capabilities query: IPMI caps and power.
 */
package solsato;

enum GetCapabilitiesPhase
{
	GetIpmiCaps,
	GetPower
}
