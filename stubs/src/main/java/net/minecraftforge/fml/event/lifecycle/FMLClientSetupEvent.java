// Stand-in for Forge's FMLClientSetupEvent: posted on the mod bus once the client is set up.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
