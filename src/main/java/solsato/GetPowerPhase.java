/*
 * Power-reading phases; the bay lookup comes before power only on HP_SL_6000.
 */
package solsato;

enum GetPowerPhase
{
	PHASE_GET_BAY_LOCATION,
	PHASE_GET_POWER
}
