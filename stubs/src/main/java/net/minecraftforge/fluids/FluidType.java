// Stand-in for Forge's FluidType: a fluid's properties (density, viscosity, light, sounds...).
package net.minecraftforge.fluids;

import java.util.function.Consumer;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.SoundActions;

public class FluidType {
    private final Properties properties;

    public FluidType(Properties properties) {
        this.properties = properties;
    }

    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
    }

    /**
     * Every setter here ignores its argument and just returns this, unlike Forge, whose Properties
     * keep each value for the FluidType built from them.
     */
    public static final class Properties {
        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String id) {
            return this;
        }

        public Properties fallDistanceModifier(float value) {
            return this;
        }

        public Properties canExtinguish(boolean value) {
            return this;
        }

        public Properties canDrown(boolean value) {
            return this;
        }

        public Properties canSwim(boolean value) {
            return this;
        }

        public Properties canPushEntity(boolean value) {
            return this;
        }

        public Properties supportsBoating(boolean value) {
            return this;
        }

        public Properties sound(SoundActions.SoundAction action, SoundEvent sound) {
            return this;
        }

        public Properties density(int value) {
            return this;
        }

        public Properties viscosity(int value) {
            return this;
        }

        public Properties lightLevel(int value) {
            return this;
        }
    }
}
