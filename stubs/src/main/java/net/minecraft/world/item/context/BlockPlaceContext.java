// Stand-in for Minecraft's BlockPlaceContext: where a used block item puts its block (the clicked block if replaceable, else next to it).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
        this.replaceClicked = context.m_43725_().m_8055_(context.m_8083_()).m_247087_();
    }

    @Override public BlockPos m_8083_() { return replaceClicked ? super.m_8083_() : super.m_8083_().m_121945_(m_43719_()); }
    public boolean m_7059_() { return m_43725_().m_8055_(m_8083_()).m_247087_(); }
}
