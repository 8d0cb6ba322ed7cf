// Stand-in for Minecraft's VoxelShape: a block-local shape as a list of boxes (empty = no shape).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); }

    public double m_83288_(Direction.Axis axis) {
        return boxes.stream().mapToDouble(b -> lo(b, axis)).min().orElse(Double.POSITIVE_INFINITY);
    }
    public double m_83297_(Direction.Axis axis) {
        return boxes.stream().mapToDouble(b -> hi(b, axis)).max().orElse(Double.NEGATIVE_INFINITY);
    }

    /** The highest extent along axis among the boxes that cover the point (a, b) on the two other axes. */
    public double m_83290_(Direction.Axis axis, double a, double b) {
        double best = Double.NEGATIVE_INFINITY;
        Direction.Axis[] others = switch (axis) {
            case X -> new Direction.Axis[] {Direction.Axis.Y, Direction.Axis.Z};
            case Y -> new Direction.Axis[] {Direction.Axis.X, Direction.Axis.Z};
            case Z -> new Direction.Axis[] {Direction.Axis.X, Direction.Axis.Y};
        };
        for (AABB box : boxes) {
            if (a >= lo(box, others[0]) && a <= hi(box, others[0]) && b >= lo(box, others[1]) && b <= hi(box, others[1])) {
                best = Math.max(best, hi(box, axis));
            }
        }
        return best;
    }

    /** The boxes moved to block (x, y, z) in world coordinates. */
    public List<AABB> hostBoxesAt(int x, int y, int z) {
        return boxes.stream().map(b -> b.m_82386_(x, y, z)).toList();
    }

    private static double lo(AABB b, Direction.Axis axis) {
        return switch (axis) { case X -> b.f_82288_; case Y -> b.f_82289_; case Z -> b.f_82290_; };
    }
    private static double hi(AABB b, Direction.Axis axis) {
        return switch (axis) { case X -> b.f_82291_; case Y -> b.f_82292_; case Z -> b.f_82293_; };
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
