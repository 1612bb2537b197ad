/*
 * Names three connection phases: IPMI connected, HP SL attempt, disconnected.
 */
package solsato;

enum ConnectPhase
{
	IPMI_CONNECTED,
	TRY_HP_SL_CONNECT,
	IPMI_DISCONNECTED,
}
