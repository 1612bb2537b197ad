/*
 * The single command ILOMListener runs over SSH: fetching ILOM system info.
 */
package solsato;

enum ILOMCommand
{
	GET_ILOM_INFO
}
