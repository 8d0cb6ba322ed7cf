// Stand-in for Forge's FluidType: a fluid's properties (density, viscosity, light, sounds...).
package net.minecraftforge.fluids;

import java.util.HashMap;
import java.util.Map;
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

    public static final class Properties {
        private String descriptionId = "fluid";
        private float fallDistanceModifier = 0.5F;
        private boolean canExtinguish, canDrown, canSwim = true, canPushEntity = true, supportsBoating;
        private int density = 1000, viscosity = 1000, lightLevel;
        private final Map<SoundActions.SoundAction, SoundEvent> sounds = new HashMap<>();

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String id) {
            descriptionId = id;
            return this;
        }

        public Properties fallDistanceModifier(float value) {
            fallDistanceModifier = value;
            return this;
        }

        public Properties canExtinguish(boolean value) {
            canExtinguish = value;
            return this;
        }

        public Properties canDrown(boolean value) {
            canDrown = value;
            return this;
        }

        public Properties canSwim(boolean value) {
            canSwim = value;
            return this;
        }

        public Properties canPushEntity(boolean value) {
            canPushEntity = value;
            return this;
        }

        public Properties supportsBoating(boolean value) {
            supportsBoating = value;
            return this;
        }

        public Properties sound(SoundActions.SoundAction action, SoundEvent sound) {
            sounds.put(action, sound);
            return this;
        }

        public Properties density(int value) {
            density = value;
            return this;
        }

        public Properties viscosity(int value) {
            viscosity = value;
            return this;
        }

        public Properties lightLevel(int value) {
            lightLevel = value;
            return this;
        }
    }
}
