// Stand-in for Simple Voice Chat's ForgeVoicechatPlugin (no registry serves the Simple Voice Chat API): marks a plugin class for Forge/NeoForge discovery.
package de.maxhenkel.voicechat.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ForgeVoicechatPlugin {
}
