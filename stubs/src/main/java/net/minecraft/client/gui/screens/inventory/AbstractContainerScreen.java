// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu, centred at imageWidth x imageHeight; draws its slots' items, and a click on a slot works the menu on both sides.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.network.simple.SimpleChannel;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T f_97732_;
    protected final Component f_169604_;
    protected int f_97726_ = 176, f_97727_ = 166;
    protected int f_97728_ = 8, f_97729_ = 6;
    protected int f_97730_ = 8, f_97731_ = 72;
    protected int f_97735_, f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (Slot slot : f_97732_.f_38839_) {
            if (slot.m_6659_()) graphics.m_280480_(slot.m_7993_(), f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0.0F);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    /**
     * Empty here, unlike Minecraft, which shows the tooltip of the item in the hovered slot when
     * nothing is carried.
     */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) { }

    protected void m_181908_() { }

    /**
     * Calls containerTick without Minecraft's check that the player is alive and not removed,
     * which closes the container otherwise.
     */
    @Override public void m_86600_() { m_181908_(); }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        for (Slot slot : f_97732_.f_38839_) {
            double x = mouseX - f_97735_ - slot.f_40220_, y = mouseY - f_97736_ - slot.f_40221_;
            // Only a PICKUP click on an active slot's 16x16 square is handled. Shift quick-move,
            // drag spreading and throwing by clicking outside the image, all of which Minecraft
            // handles, are not.
            if (slot.m_6659_() && x >= 0 && y >= 0 && x < 16 && y < 16) {
                m_6597_(slot, slot.f_40219_, button, ClickType.PICKUP);
                return true;
            }
        }
        return false;
    }

    /** A slot click: applied to this client menu at once and, as the click packet does, to the server's open menu with the same id. */
    protected void m_6597_(Slot slot, int slotId, int button, ClickType type) {
        f_97732_.m_150399_(slotId, button, type, f_96541_.f_91074_);
        AbstractContainerMenu server = serverMenu();
        if (server != null) server.m_150399_(slotId, button, type, SimpleChannel.clientServerPlayer.get());
    }

    /** Closing gives the carried stacks back, on the server too. */
    @Override
    public void m_7379_() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) f_97732_.m_6877_(f_96541_.f_91074_);
        AbstractContainerMenu server = serverMenu();
        if (server != null) server.m_6877_(SimpleChannel.clientServerPlayer.get());
        super.m_7379_();
    }

    private AbstractContainerMenu serverMenu() {
        ServerPlayer player = SimpleChannel.clientServerPlayer.get();
        AbstractContainerMenu menu = player == null ? null : player.f_36096_;
        return menu != null && menu != f_97732_ && menu.f_38840_ == f_97732_.f_38840_ ? menu : null;
    }

    @Override public boolean m_7043_() { return false; }
}
