// Stand-in for Mojang's blaze3d RenderPipeline (no registry serves Minecraft): a named pipeline; nothing is compiled or drawn on a GPU.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
