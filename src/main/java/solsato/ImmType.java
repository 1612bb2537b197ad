/*
 * Enumerates the IMM kinds: unknown, IMM and IMM2.
 */
package solsato;

enum ImmType
{
	UNKNOWN,
	IMM,
	IMM2
}
