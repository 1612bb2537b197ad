/*
 * Selects the job an IbmIMMListener runs: IMM information or SEL text.
 */
package solsato;

enum IBMIMMCommand
{
	GET_IMM_INFO,
	GET_SEL
}
