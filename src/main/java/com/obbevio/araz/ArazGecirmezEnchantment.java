package com.obbevio.araz;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1886;
import net.minecraft.class_1887;

/**
 * Tek seviyeli hazine büyüsü; ana ve yan el yuvalarında geçerlidir, yalnızca
 * belirli bir eşyaya uygulanabilir ve kitap ticaretinde ya da rastgele
 * büyülemede çıkmaz.
 */
public class ArazGecirmezEnchantment extends class_1887 {
    /**
     * Treasure enchantment valid in the main-hand and off-hand slots.
     */
    public ArazGecirmezEnchantment() {
        super(class_1887.class_1888.field_9091, class_1886.field_23747,
                new class_1304[] { class_1304.field_6173, class_1304.field_6171 });
    }

    /**
     * Maximum level is 1.
     */
    @Override public int method_8183() { return 1; }
    /**
     * Fixed power window of 25 to 50 at every level.
     */
    @Override public int method_8182(int level) { return 25; }
    @Override public int method_20742(int level) { return 50; }
    /**
     * Accepts only one specific item, whatever the enchantment target says.
     */
    @Override public boolean method_8192(class_1799 stack) { return stack.method_31574(class_1802.field_8288); }
    @Override public boolean method_8193() { return true; }
    @Override public boolean method_25949() { return false; }
    @Override public boolean method_25950() { return false; }
}
