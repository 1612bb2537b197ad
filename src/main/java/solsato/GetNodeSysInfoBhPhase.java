/*
 * Names two system-info phases: reading the IMM version and ILOM info.
 */
package solsato;

enum GetNodeSysInfoBhPhase
{
	GET_IMM_VERSION,
	GET_ILOM_INFO
}
