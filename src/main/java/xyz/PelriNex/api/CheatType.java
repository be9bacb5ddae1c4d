/*
 * Lists the cheat categories that tag each check's type and each cheat event, so violation counts
 * can be looked up by category.
 */
package xyz.PelriNex.api;

public enum CheatType
{
	BadPackets,
	Clip,
	Criticals,
	FastBow,
	FastPlace,
	FightSpeed,
	Fly,
	HeadLess,
	Interact,
	InventoryAction,
	Jesus,
	Killaura,
	KillauraEntity,
	MachineLearning,
	NoFall,
	NoSwing,
	Regen,
	SkinDerp,
	Sneak,
	Speed,
	NoVelocity,
	Phase,
	FastBreak,
	FastEat,
	IrregularMovement,
	TabCompletion,
	Tracer,
	HealthTags;
}
