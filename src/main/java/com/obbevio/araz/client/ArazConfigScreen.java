/*
 * Edits a mutable copy of the loaded config. The constructor copies ModConfig.get() into a Draft,
 * and every toggle button and number box reads and writes that draft through lambdas held in entry
 * records. Each init call lays out only the current tab and page. It also records the number boxes
 * it creates, so readNumbers can parse their text and clamp it back into the draft before any
 * rebuild or save. Done turns the draft into a new ModConfig and saves it. Cancel only returns to
 * the previous screen, so nothing is saved.
 */
package com.obbevio.araz.client;

import com.obbevio.araz.ModConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

// Config screen with category tabs, a pager when a category is taller than the
// screen, and a tooltip on every entry showing its default.
public final class ArazConfigScreen extends Screen {
    /**
     * Vertical step between rows: a 20 px widget plus a 4 px gap. It is also the divisor in
     * rowsPerPage.
     */
    private static final int ROW_HEIGHT = 24;
    /**
     * Width of the centred column. Toggle buttons span all of it, number boxes take its rightmost
     * 70 px, and Done (153) plus a 4 px gap plus Cancel (153) add up to exactly 310.
     */
    private static final int PANEL_WIDTH = 310;

    private final Screen previous;
    /**
     * Holds the only live copy of every value on this screen. All entry lambdas read and write it,
     * and the saved config changes only through toConfig on Done.
     */
    private final Draft draft;
    // Default values, shown in the tooltips.
    private final ModConfig defaults = ModConfig.defaults();

    /**
     * Index passed to entries. 0 is the toggle tab, 1 the numeric tab, and any other value falls
     * to the single-toggle default case. It survives rebuilds and resizes.
     */
    private int tab;
    /**
     * Zero-based page within the current tab. A tab switch resets it to 0, and init clamps it to
     * the last page.
     */
    private int page;
    /**
     * Holds only the number boxes on the page now shown. It is refilled by each init, so
     * readNumbers can never see boxes from another tab or page.
     */
    private final List<NumberBox> boxes = new ArrayList<>();

    // Boolean fields storable in the config: name, live read from draft, live
    // write into draft, default taken from ModConfig.defaults().
    private record ToggleEntry(
            String fieldName,
            BooleanSupplier read,
            Consumer<Boolean> write,
            boolean defaults
    ) implements SettingEntry {}

    // Numeric fields: name, live read and write into the draft, allowed range and default.
    private record NumberEntry(
            String fieldName,
            IntSupplier read,
            IntConsumer write,
            int min,
            int max,
            int defaults
    ) implements SettingEntry {}

    // A single row in one of the category tabs.
    private interface SettingEntry {}

    // Links a number entry to the edit box that shows it.
    private record NumberBox(EditBox box, NumberEntry input) {}

    // A draft of the values we edit here, handed back to the config only when
    // the player presses Done.
    private static final class Draft {
        /**
         * Booleans backing the toggle rows. Some names are shorter than the ModConfig accessors
         * they are copied from, for example naturalEncounters comes from naturalEncountersEnabled.
         */
        boolean possessionCrisis;
        boolean animalPossession;
        boolean disguising;
        boolean blockBreaking;
        boolean lightSnuffing;
        boolean chestShuffling;
        boolean sleepBlocking;
        boolean sightingSilence;
        boolean naturalEncounters;
        boolean lightMode;
        boolean photosensitivity;
        boolean powerScaling;
        boolean arazVoice;
        boolean voiceLines;
        boolean tensionMusic;
        boolean creativePunishment;
        boolean hallucinations;
        /**
         * Integers backing the number rows. They start as loaded from the config, and only values
         * typed into a box pass through the min/max clamp in readNumbers.
         */
        int encounterInterval;
        int mischiefInterval;
        int appearanceDelay;
        int daytimeStartNight;
        int learningSpeed;
        int heartbeatVolume;
        int damagePercent;

        Draft(ModConfig config) {
            this.possessionCrisis = config.possessionCrisis();
            this.animalPossession = config.animalPossession();
            this.disguising = config.disguising();
            this.blockBreaking = config.blockBreaking();
            this.lightSnuffing = config.lightSnuffing();
            this.chestShuffling = config.chestShuffling();
            this.sleepBlocking = config.sleepBlocking();
            this.sightingSilence = config.sightingSilence();
            this.naturalEncounters = config.naturalEncountersEnabled();
            this.lightMode = config.lightModeEnabled();
            this.photosensitivity = config.photosensitivityEnabled();
            this.powerScaling = config.powerScalingEnabled();
            this.arazVoice = config.arazVoiceEnabled();
            this.voiceLines = config.voiceLinesEnabled();
            this.tensionMusic = config.tensionMusicEnabled();
            this.creativePunishment = config.creativePunishmentEnabled();
            this.hallucinations = config.hallucinationsEnabled();
            this.encounterInterval = config.encounterIntervalMultiplier();
            this.mischiefInterval = config.mischiefMultiplier();
            this.appearanceDelay = config.appearanceDelay();
            this.daytimeStartNight = config.daytimeStartNight();
            this.learningSpeed = config.learningSpeed();
            this.heartbeatVolume = config.heartbeatVolumePercent();
            this.damagePercent = config.damagePercentValue();
        }

        /**
         * Arguments follow ModConfig's constructor order, not the field order above:
         * appearanceDelay comes before mischiefInterval here. Many neighbours share a type, so a
         * reordering would compile and silently swap values.
         */
        ModConfig toConfig() {
            return new ModConfig(
                    possessionCrisis, animalPossession, disguising, blockBreaking,
                    lightSnuffing, chestShuffling, sleepBlocking, sightingSilence,
                    encounterInterval, appearanceDelay, mischiefInterval,
                    naturalEncounters, daytimeStartNight, lightMode, photosensitivity,
                    learningSpeed, powerScaling, arazVoice, voiceLines, tensionMusic,
                    creativePunishment, heartbeatVolume, hallucinations, damagePercent);
        }
    }

    /**
     * Static factory that gives the same result as the constructor, usable where a function from
     * the previous screen to a new screen is needed.
     */
    public static Screen create(Screen previous) {
        return new ArazConfigScreen(previous);
    }

    public ArazConfigScreen(Screen previous) {
        super(Component.translatable("araz.config.title"));
        this.previous = previous;
        // The snapshot is taken once, so reopening the screen always starts again from whatever
        // config is current at that moment.
        this.draft = new Draft(ModConfig.get());
    }

    // The ordered rows of the given category tab.
    private List<SettingEntry> entries(int which) {
        // Fresh records are built on every init. Each lambda captures only this, so all rows share
        // the one draft.
        List<SettingEntry> l = new ArrayList<>();
        switch (which) {
        case 0 -> {
            l.add(new ToggleEntry("hafifMod", () -> draft.lightMode, v -> draft.lightMode = v,
                    defaults.lightModeEnabled()));
            l.add(new ToggleEntry("gucOlcekleme", () -> draft.powerScaling, v -> draft.powerScaling = v,
                    defaults.powerScalingEnabled()));
            l.add(new ToggleEntry("replikler", () -> draft.voiceLines, v -> draft.voiceLines = v,
                    defaults.voiceLinesEnabled()));
            l.add(new ToggleEntry("gerilimMuzigi", () -> draft.tensionMusic, v -> draft.tensionMusic = v,
                    defaults.tensionMusicEnabled()));
            l.add(new ToggleEntry("yaraticiCezasi", () -> draft.creativePunishment, v -> draft.creativePunishment = v,
                    defaults.creativePunishmentEnabled()));
            l.add(new ToggleEntry("sanrilar", () -> draft.hallucinations, v -> draft.hallucinations = v,
                    defaults.hallucinationsEnabled()));
            l.add(new ToggleEntry("arazSesi", () -> draft.arazVoice, v -> draft.arazVoice = v,
                    defaults.arazVoiceEnabled()));
            l.add(new ToggleEntry("dogalKarsilasmalar", () -> draft.naturalEncounters, v -> draft.naturalEncounters = v,
                    defaults.naturalEncountersEnabled()));
            l.add(new ToggleEntry("musallatKrizi", () -> draft.possessionCrisis, v -> draft.possessionCrisis = v,
                    defaults.possessionCrisis()));
            l.add(new ToggleEntry("hayvanEleGecirme", () -> draft.animalPossession, v -> draft.animalPossession = v,
                    defaults.animalPossession()));
            l.add(new ToggleEntry("kilikDegistirme", () -> draft.disguising, v -> draft.disguising = v,
                    defaults.disguising()));
            l.add(new ToggleEntry("blokKirma", () -> draft.blockBreaking, v -> draft.blockBreaking = v,
                    defaults.blockBreaking()));
            l.add(new ToggleEntry("isikSondurme", () -> draft.lightSnuffing, v -> draft.lightSnuffing = v,
                    defaults.lightSnuffing()));
            l.add(new ToggleEntry("sandikKaristirma", () -> draft.chestShuffling, v -> draft.chestShuffling = v,
                    defaults.chestShuffling()));
            l.add(new ToggleEntry("uykuEngeli", () -> draft.sleepBlocking, v -> draft.sleepBlocking = v,
                    defaults.sleepBlocking()));
            l.add(new ToggleEntry("gorulmeSessizligi", () -> draft.sightingSilence, v -> draft.sightingSilence = v,
                    defaults.sightingSilence()));
        }
        // Numeric rows. The min and max given here are enforced only when readNumbers parses the
        // box text.
        case 1 -> {
            l.add(new NumberEntry("karsilasmaAraligiCarpani", () -> draft.encounterInterval,
                    v -> draft.encounterInterval = v, 10, 1000,
                    defaults.encounterIntervalMultiplier()));
            l.add(new NumberEntry("fesatlikAraligiCarpani", () -> draft.mischiefInterval,
                    v -> draft.mischiefInterval = v, 10, 1000,
                    defaults.mischiefMultiplier()));
            l.add(new NumberEntry("gorunmeBeklemesiSaniye", () -> draft.appearanceDelay,
                    v -> draft.appearanceDelay = v, 0, 3600,
                    defaults.appearanceDelay()));
            l.add(new NumberEntry("gunduzeKacGeceSonra", () -> draft.daytimeStartNight,
                    v -> draft.daytimeStartNight = v, -1, 100,
                    defaults.daytimeStartNight()));
            l.add(new NumberEntry("ogrenmeHiziCarpani", () -> draft.learningSpeed,
                    v -> draft.learningSpeed = v, 10, 1000,
                    defaults.learningSpeed()));
            l.add(new NumberEntry("kalpAtisiSesi", () -> draft.heartbeatVolume,
                    v -> draft.heartbeatVolume = v, 0, 100,
                    defaults.heartbeatVolumePercent()));
            l.add(new NumberEntry("hasarCarpani", () -> draft.damagePercent,
                    v -> draft.damagePercent = v, 0, 300,
                    defaults.damagePercentValue()));
        }
        // Covers tab 2 and any other index with one toggle row.
        default -> l.add(new ToggleEntry("isikHassasiyeti", () -> draft.photosensitivity,
                v -> draft.photosensitivity = v, defaults.photosensitivityEnabled()));
        }
        return l;
    }

    private int rowsPerPage() {
        // 110 px are kept for the title, the tab row and the bottom buttons. For example, a height
        // of 240 leaves 130, which is 5 rows of 24.
        int usable = this.height - 110;
        // Always at least 1, so the page count division in init can never divide by zero on a very
        // short window.
        return Math.max(1, usable / ROW_HEIGHT);
    }

    @Override
    protected void init() {
        // init runs again on every rebuild and resize, so the typed numbers are read and the old
        // boxes dropped before new ones are added.
        readNumbers();
        this.boxes.clear();
        // Left edge that centres the panel. On a 400 px wide window it is 200 - 155 = 45.
        int left = this.width / 2 - PANEL_WIDTH / 2;
        int top = 30;

        // Array index equals the tab index used by entries, and each string completes the
        // translation key araz.config.kat.<name>.
        String[] tabs = {"ozellikler", "tempo", "erisilebilirlik"};
        int tabWidth = 100;
        for (int i = 0; i < tabs.length; i++) {
            // Copy of the loop variable so the click lambda captures a value fixed for this
            // button.
            int which = i;
            Button b = Button.builder(Component.translatable("araz.config.kat." + tabs[i]), btn -> {
                // Saves typed numbers into the draft first, because the rebuild creates new boxes
                // filled from the draft.
                readNumbers();
                tab = which;
                page = 0;
                this.rebuildWidgets();
            }).bounds(left + i * (tabWidth + 4), top, tabWidth, 20).build();
            // The selected tab's button is disabled, which marks it as the current one.
            b.active = tab != i;
            this.addRenderableWidget(b);
        }

        List<SettingEntry> list = entries(tab);
        int n = rowsPerPage();
        // Ceiling division. For example, 7 entries at 5 rows give (7+4)/5 = 2 pages, and an empty
        // list still gives 1.
        int pages = Math.max(1, (list.size() + n - 1) / n);
        // Keeps the page in range after a resize adds rows. On page 1 of 2, growing to 7 rows per
        // page leaves only 1 page, so page becomes 0.
        page = Math.min(page, pages - 1);

        int y = top + 30;
        for (int i = page * n; i < Math.min(list.size(), (page + 1) * n); i++) {
            SettingEntry g = list.get(i);
            if (g instanceof ToggleEntry a) {
                Button b = Button.builder(toggleLabel(a), btn -> {
                    // Flips the draft value directly and refreshes the label in place, so a toggle
                    // needs no rebuild and no readNumbers call.
                    a.write().accept(!a.read().getAsBoolean());
                    btn.setMessage(toggleLabel(a));
                }).bounds(left, y, PANEL_WIDTH, 20).build();
                // Tooltip is the translated name, then on a new gray line a ↺ mark with the
                // default shown as ON or OFF.
                b.setTooltip(Tooltip.create(name(a.fieldName()).copy()
                        .append("\n")
                        .append(Component.literal("↺ ").append(a.defaults()
                                        ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF)
                                .withStyle(ChatFormatting.GRAY))));
                this.addRenderableWidget(b);
            } else if (g instanceof NumberEntry s) {
                // The box sits flush with the panel's right edge. Its visible label is drawn
                // separately in extractRenderState.
                EditBox box = new EditBox(this.font, left + PANEL_WIDTH - 70, y, 70, 20,
                        name(s.fieldName()));
                box.setMaxLength(6);
                // Shows the draft value, so values clamped earlier reappear here in clamped form.
                box.setValue(Integer.toString(s.read().getAsInt()));
                // Tooltip second line reads "min … max  (default)", for example "0 … 300  (100)"
                // when the default is 100.
                box.setTooltip(Tooltip.create(name(s.fieldName()).copy()
                        .append("\n")
                        .append(Component.literal(s.min() + " … " + s.max() + "  ("
                                + s.defaults() + ")").withStyle(ChatFormatting.GRAY))));
                this.addRenderableWidget(box);
                // The pairing lets readNumbers and the label loop find the entry behind each box.
                boxes.add(new NumberBox(box, s));
            }
            y += ROW_HEIGHT;
        }

        // Done and Cancel sit 28 px above the bottom edge, and the pager row sits 24 px above
        // them.
        int bottomY = this.height - 28;
        if (pages > 1) {
            Button prev = Button.builder(Component.literal("<"), btn -> {
                readNumbers();
                // Cannot go below 0, because the button is inactive on the first page.
                page--;
                this.rebuildWidgets();
            }).bounds(left, bottomY - 24, 20, 20).build();
            prev.active = page > 0;
            this.addRenderableWidget(prev);

            Button next = Button.builder(Component.literal(">"), btn -> {
                readNumbers();
                page++;
                this.rebuildWidgets();
            }).bounds(left + PANEL_WIDTH - 20, bottomY - 24, 20, 20).build();
            next.active = page < pages - 1;
            this.addRenderableWidget(next);
        }

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, btn -> {
            // Pulls typed numbers into the draft first. Without this, edits in visible boxes that
            // had not yet been read would be missing from the saved config.
            readNumbers();
            ModConfig.save(draft.toConfig());
            this.onClose();
        }).bounds(left, bottomY, 153, 20).build());
        // Leaves without saving, which discards every change held in the draft.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, btn -> this.onClose())
                .bounds(left + 155 + 2, bottomY, 153, 20).build());
    }

    private void readNumbers() {
        for (NumberBox k : boxes) {
            try {
                // Trims whitespace first. Empty or non-numeric text throws NumberFormatException
                // and is skipped, so the draft keeps its earlier value.
                int v = Integer.parseInt(k.box().getValue().trim());
                // Clamps into the entry's range. For example, "5000" with range 10…1000 stores
                // 1000, and the box shows that only after the next rebuild.
                k.input().write().accept(Math.max(k.input().min(), Math.min(k.input().max(), v)));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private static Component toggleLabel(ToggleEntry a) {
        // Builds "Name: ON" or "Name: OFF" from the current draft value, so it also serves as the
        // refreshed label after a click.
        return name(a.fieldName()).copy()
                .append(": ")
                .append(a.read().getAsBoolean() ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
    }

    // Translated name of a config field.
    private static Component name(String fieldName) {
        // The key araz.config.<field> is shared by button labels, tooltips, box narration and the
        // drawn number labels.
        return Component.translatable("araz.config." + fieldName);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // The title colour is full-alpha ARGB, placed at y 12, above the tab row at y 30.
        g.centeredText(this.font, this.title, this.width / 2, 12, 0xFFB79BE0);
        // Number rows get their label drawn left of their box. A button already
        // carries its own label, so it does not need a second one here.
        for (NumberBox k : boxes) {
            String label = name(k.input().fieldName()).getString();
            // Leaves room for the 70 px box plus an 8 px gap.
            int maxLabelWidth = PANEL_WIDTH - 78;
            if (this.font.width(label) > maxLabelWidth) {
                // Cuts the label short enough that the appended ellipsis still fits within the
                // maximum width.
                label = this.font.plainSubstrByWidth(label, maxLabelWidth - this.font.width("…")) + "…";
            }
            // The box x minus 240 equals the panel's left edge (310 - 70 - 240 = 0). Adding 6 to y
            // roughly centres the text beside the 20 px box.
            g.text(this.font, label, k.box().getX() - 240,
                    k.box().getY() + 6, 0xFFE0E0E0);
        }
    }

    @Override
    public void onClose() {
        // Both Done and Cancel end here, after Done has already saved.
        this.minecraft.gui.setScreen(previous);
    }
}
