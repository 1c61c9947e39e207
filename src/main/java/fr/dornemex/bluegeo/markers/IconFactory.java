package fr.dornemex.bluegeo.markers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Génère ou charge des icônes de markers BlueMap au format de tag HTML {@code <img>}.
 * <p>
 * Les images sont encodées en Base64 dans le HTML du marker pour être auto-suffisant
 * (pas de ressources externes à servir).
 */
public final class IconFactory {

    private IconFactory() {}

    /**
     * Génère une icône procédurale 5×5 agrandie en 64×64 px : fond aléatoire,
     * forme centrale (carré, cercle ou triangle) puis symétrie miroir verticale.
     */
    public static String random(SecureRandom rng) {
        try {
            int size  = 5;
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();

            // Fond aléatoire
            g.setColor(new Color(rng.nextInt(256), rng.nextInt(256), rng.nextInt(256)));
            g.fillRect(0, 0, size, size);

            // Forme centrale
            g.setColor(new Color(rng.nextInt(256), rng.nextInt(256), rng.nextInt(256),
                    100 + rng.nextInt(155)));
            // On a 5 by 5 grid the centre is cell 2, so the square covers cells 1 to 3 and the
            // oval and triangle reach the edges.
            int cx = size / 2, cy = size / 2;
            // The shape choice and both colours consume the random stream, so the same seeded
            // generator yields the same icon.
            String shape = new String[]{"cube", "circle", "triangle"}[rng.nextInt(3)];
            switch (shape) {
                case "cube"     -> g.fillRect(cx - 1, cy - 1, 3, 3);
                case "circle"   -> g.fillOval(cx - 2, cy - 2, 4, 4);
                default -> g.fillPolygon(new int[]{cx, cx - 2, cx + 2},
                                         new int[]{cy - 2, cy + 2, cy + 2}, 3);
            }

            // Symétrie miroir verticale
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size / 2; x++)
                    img.setRGB(size - 1 - x, y, img.getRGB(x, y));

            g.dispose();

            BufferedImage scaled = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D sg = scaled.createGraphics();
            sg.drawImage(img, 0, 0, 64, 64, null);
            sg.dispose();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(scaled, "png", baos);
            String b64 = Base64.getEncoder().encodeToString(baos.toByteArray());
            return "<img alt=\"\" src=\"data:image/png;base64," + b64 + "\" />";
        } catch (Exception e) {
            // Any failure yields an empty string, so the marker shows no image instead of breaking
            // the render.
            return "";
        }
    }

    /**
     * Charge une image PNG depuis le JAR et l'encode en HTML img base64.
     * Fallback sur {@link #random(SecureRandom)} si l'image est absente.
     */
    public static String fromJar(String filename, SecureRandom rng) {
        try (InputStream is = IconFactory.class.getResourceAsStream("/images/" + filename)) {
            // A missing resource falls back to a random icon; the bytes are embedded as PNG
            // without checking their format.
            if (is == null) return random(rng);
            byte[] bytes = is.readAllBytes();
            String b64 = Base64.getEncoder().encodeToString(bytes);
            return "<img alt=\"\" src=\"data:image/png;base64," + b64 + "\" />";
        } catch (Exception e) {
            return random(rng);
        }
    }
}
