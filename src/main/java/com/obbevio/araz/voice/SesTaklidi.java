package com.obbevio.araz.voice;

import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerLevel;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Her oyuncunun son mikrofon paketlerini hafızada tutar ve istenince bunları
 * verilen bir konumda yeniden çalar.
 */
public class SesTaklidi implements VoicechatPlugin {

    /**
     * At 20 ms per packet, 150 packets hold about 3 seconds of speech.
     */
    private static final int MAX_PAKET = 150;   // ~3 sn kayıt @ 20ms/paket
    private static final int MIN_PAKET = 25;    // en az ~0.5 sn kayıt

    private static final Map<UUID, List<byte[]>> KAYITLAR = new ConcurrentHashMap<>();
    private static volatile VoicechatServerApi sunucuApi;

    @Override
    public String getPluginId() {
        return "araz";
    }

    @Override
    public void registerEvents(EventRegistration kayit) {
        kayit.registerEvent(MicrophonePacketEvent.class, this::mikrofon);
    }

    private void mikrofon(MicrophonePacketEvent olay) {
        // Packets without a sender connection have no player to file them under, so they are
        // dropped.
        if (olay.getSenderConnection() == null) return;
        // The API is only captured here, so hazir() stays false until some player has spoken.
        sunucuApi = olay.getVoicechat();
        UUID id = olay.getSenderConnection().getPlayer().getUuid();
        byte[] veri = olay.getPacket().getOpusEncodedData();
        if (veri == null || veri.length == 0) return;

        // Each player gets one list. Every read or write of that list must lock it, because
        // ArrayList is not thread-safe and packets arrive on voice threads.
        List<byte[]> tampon = KAYITLAR.computeIfAbsent(id, k -> new ArrayList<>());
        synchronized (tampon) {
            tampon.add(veri);
            // en eski paketleri at, yalnızca en yeni MAX_PAKET kadarını tut
            while (tampon.size() > MAX_PAKET) tampon.remove(0);
        }
    }

    /** Bu oyuncunun taklit edilecek yeterince uzun bir sesi var mı. */
    public static boolean kayitVar(UUID oyuncu) {
        List<byte[]> t = KAYITLAR.get(oyuncu);
        return t != null && t.size() >= MIN_PAKET;
    }

    /** Sesli sohbet API'si ilk mikrofon paketiyle alındı mı. */
    public static boolean hazir() {
        return sunucuApi != null;
    }

    /** Kaynak oyuncunun kaydını verilen konumda, ayrı bir iş parçacığında 20 ms aralıkla çalar. */
    public static void taklitEt(UUID kaynak, Object level, double x, double y, double z) {
        VoicechatServerApi api = sunucuApi;
        if (api == null) return;
        List<byte[]> tampon = KAYITLAR.get(kaynak);
        if (tampon == null || tampon.size() < MIN_PAKET) return;

        byte[][] kopya;
        synchronized (tampon) {
            // The copy lets playback run without the lock while new packets keep trimming the live
            // list.
            kopya = tampon.toArray(new byte[0][]); // anlık görüntü, alttaki değişse de doğru
        }

        ServerLevel vcLevel = api.fromServerLevel(level);
        if (vcLevel == null) return;
        Position konum = api.createPosition(x, y, z);
        // A fresh random channel id per call keeps overlapping playbacks on separate channels.
        LocationalAudioChannel kanal = api.createLocationalAudioChannel(UUID.randomUUID(), vcLevel, konum);
        if (kanal == null) return;
        kanal.setCategory("araz");
        kanal.setDistance(24.0f);
        // çalma ayrı iş parçacığında; çağıranı bloklamayalım
        Thread taklitci = new Thread(() -> {
            try {
                for (byte[] paket : kopya) {
                    kanal.send(paket);
                    // The 20 ms pause matches one packet's length, so 150 packets play in about 3
                    // seconds.
                    Thread.sleep(20);
                }
            } catch (InterruptedException ie) {
                // Restores the interrupt flag so the thread ends with its interrupted status
                // intact.
                Thread.currentThread().interrupt();
            }
        }, "araz-ses-taklidi");
        taklitci.start();
    }

    /**
     * Playbacks already running keep their own copy and are not stopped by this.
     */
    public static void unut(UUID oyuncu) {
        KAYITLAR.remove(oyuncu);
    }

}
