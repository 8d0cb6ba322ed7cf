// Stand-in for Minecraft's EntityModelSet: bakes a model layer into a fresh part tree (the humanoid/player parts, no cubes).
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

public class EntityModelSet {
    private static final String[] PARTS = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
            "left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket"};

    public ModelPart m_171103_(ModelLayerLocation layer) {
        Map<String, ModelPart> children = new HashMap<>();
        for (String name : PARTS) children.put(name, new ModelPart(new HashMap<>()));
        return new ModelPart(children);
    }
}
