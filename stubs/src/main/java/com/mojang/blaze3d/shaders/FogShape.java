// Stand-in for Mojang's FogShape: the fog shapes a fog hook is told about.
package com.mojang.blaze3d.shaders;

public enum FogShape { SPHERE, CYLINDER }
