/*
 * Builds the HTML snippets shown as map markers on the web map. Both public methods fill one text
 * block through formatted(), taking colours and symbols from the BlueGeo configuration. Every text
 * that names a cache, category or person goes through escapeHtml first, while icon and popup HTML
 * are inserted as given. simple() yields a hover tooltip only. clickableCache() adds the log
 * count, date, owner and a hint popup that inline scripts open and close. Nothing is stored
 * between calls, so the methods can be called in any order.
 */
package fr.dornemex.bluegeo.markers;

import fr.dornemex.bluegeo.config.BlueGeoConfig;
import fr.dornemex.bluegeo.data.CacheChest;

/**
 * Génère le code HTML des markers affichés sur la carte web.
 * <p>
 * Les infobulles sont en CSS pur et utilisent les couleurs et symboles de la configuration BlueGeo.
 */
public final class HtmlFormatter {

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private HtmlFormatter() {}

    /** Encode un texte brut pour l'insérer dans du HTML. */
    private static String escapeHtml(String s) {
        // A null value renders as nothing; passing null straight to formatted() would print the
        // word null instead.
        if (s == null) return "";
        // The capacity is only a first guess, since each escaped character grows into a longer
        // entity and the builder expands as needed.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each character is handled once, so an existing entity is not kept: the input Tom &
            // "Jo" becomes Tom &amp; &quot;Jo&quot;, and the input &lt; becomes &amp;lt;, which
            // the browser shows literally as &lt;.
            switch (c) {
                case '&'  -> sb.append("&amp;");
                case '<'  -> sb.append("&lt;");
                case '>'  -> sb.append("&gt;");
                case '"'  -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default   -> sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * iconImage is expected to be ready-made HTML such as an img tag and is inserted raw.
     * markerId, categoryName and markerLabel are escaped.
     */
    public static String simple(
                                String iconImage,
                                String categoryName,
                                String category,
                                String markerId,
                                String markerLabel,
                                BlueGeoConfig cfg) {

        // These settings are read with option(), while clickableCache reads its own keys with
        // geo(). The values go unescaped into style attributes and the tooltip.
        String bg       = cfg.option("MARKER_BACKGROUND_COLOR");
        String idClr    = cfg.option("MARKER_INDEX_COLOR");
        String txt      = cfg.option("MARKER_TEXT_COLOR");
        String catClr   = cfg.option("MARKER_CATEGORY_COLOR");
        String idSym    = cfg.option("MARKER_INDEX_SYMBOL");
        String catSym   = cfg.option("MARKER_CATEGORY_SYMBOL");

        // In the template, %% yields a single percent sign after formatting, so
        // translate(-50%%,-50%%) becomes translate(-50%,-50%). The ten %s slots are filled in
        // order: icon, background, then colour, symbol and text for the id row and the category
        // row, then colour and label for the last row.
        return """
            <div class="my-custom-marker" style="pointer-events:auto !important;position:relative;display:inline-block;transform:translate(-50%%,-50%%);">
              %s
              <div class="marker_label" style="visibility:hidden;opacity:0;position:absolute;bottom:55px;left:50%%;transform:translateX(-50%%);
                   background-color:%s;padding:10px 14px;border-radius:6px;font-family:Verdana;font-size:14px;white-space:nowrap;
                   box-shadow:0 6px 14px rgba(0,0,0,0.45);transition:opacity 0.2s ease,visibility 0.2s ease;line-height:1.4;text-align:left;z-index:10;">
                <div style="color:%s;font-weight:bold;font-size:12px;margin-bottom:4px;">%s %s</div>
                <div style="color:%s;font-size:14px;">%s %s</div>
                <div style="color:%s;font-size:14px;">%s</div>
              </div>
            </div>
            <style>.my-custom-marker:hover .marker_label{visibility:visible !important;opacity:1 !important;}
                   .my-custom-marker:hover img{transform:scale(1.1);}</style>
            """.formatted(
                iconImage, bg,
                idClr,  idSym,  escapeHtml(markerId),
                catClr, catSym, escapeHtml(categoryName),
                txt,    escapeHtml(markerLabel));
    }

    /**
     * Rendu riche pour les caches BlueGeo avec logbook intégré.
     *
     * @param cc            cache de données
     * @param markerImage   HTML de l'icône
     * @param markerId      le nom du cache
     * @param categoryLabel le libellé de la catégorie
     * @param popup         contenu de la popup des indices, peut être null
     * @param markerDate    date affichée, peut être null
     * @param cfg           configuration BlueGeo
     */
    public static String clickableCache(
                                        CacheChest cc,
                                        String markerImage,
                                        String markerId,
                                        String categoryLabel,
                                        String popup,
                                        String markerDate,
                                        BlueGeoConfig cfg) {
        // Without cache data, only the icon is returned, with no tooltip or popup.
        if (cc == null) return markerImage;

        String bg    = cfg.geo("CACHEMARKER_BACKGROUND_COLOR");
        String idClr = cfg.geo("CACHEMARKER_INDEX_COLOR");
        String txt   = cfg.geo("CACHEMARKER_TEXT_COLOR");
        String catClr= cfg.geo("CACHEMARKER_CATEGORY_COLOR");
        String idSym = cfg.geo("CACHEMARKER_INDEX_SYMBOL");
        String catSym= cfg.geo("CACHEMARKER_CATEGORY_SYMBOL");
        String hSym  = cfg.geo("CACHEMARKER_HINT_SYMBOL");
        String popBg = cfg.geo("CACHEMARKER_POPUP_BACKGROUND_COLOR");
        String txtP  = cfg.geo("CACHEMARKER_POPUP_TEXT_COLOR");

        // Clés I18N
        String generalInfo = cfg.geo("CACHE_GENERAL_INFO");
        // Both texts are themselves format strings; below, each receives one escaped value (date
        // or creator name) that replaces a %s in the configured text.
        String ownerInfo = cfg.geo("CACHE_GENERAL_INFO_OWNER");
        String dateInfo = cfg.geo("CACHE_GENERAL_INFO_DATE");

        // The number shown is the count of logbook entries, displayed in the tooltip as "N
        // player(s) did log this cache".
        int logsCount = cc.getLogbook().size();

        // Clicking the image wrapper switches the sibling popup between display block and none,
        // and the close button sets it back to none. The :has rule matches the inline style text
        // 'display: block' and hides the hover label while the popup is open. The twenty
        // placeholders are filled in template order. The popup content is inserted unescaped and
        // rendered as HTML.
        return """
            <div class="my-custom-marker clickable-marker" style="pointer-events:auto !important;position:relative;display:inline-block;transform:translate(-50%%,-50%%);">
              <div class="marker_image_wrapper"
                   onclick="event.stopPropagation(); var p=this.parentElement.querySelector('.marker_popup_wrapper'); p.style.display = (p.style.display === 'block') ? 'none' : 'block';"
                   style="cursor:pointer;display:inline-block;">
                %s
              </div>
              <div class="marker_label" style="visibility:hidden;opacity:0;position:absolute;bottom:55px;left:50%%;transform:translateX(-50%%);
                   background-color:%s;padding:10px 14px;border-radius:6px;font-family:sans-serif;font-size:14px;white-space:nowrap;
                   box-shadow:0 6px 14px rgba(0,0,0,0.45);transition:opacity 0.2s ease,visibility 0.2s ease;line-height:1.4;text-align:left;z-index:10;">
                <div style="color:%s;font-weight:bold;font-size:12px;margin-bottom:4px;">%s %s</div>
                <div style="color:%s;font-size:14px;">%s %s</div>
                <div style="color:%s;font-size:14px;">%s</div>
                <br/>
                <div style="color:%s;font-size:14px;"><b>%s</b> player(s) did log this cache</div>
                <div style="color:%s;font-size:12px;">%s</div>
                <div style="color:%s;font-size:12px;">%s</div>
              </div>
              <div class="marker_popup_wrapper" style="display:none;position:absolute;bottom:60px;left:50%%;transform:translateX(-50%%);z-index:20;">
                <div class="marker_popup_card" style="background-color:%s;color:%s;padding:16px;border-radius:8px;font-family:sans-serif;font-size:14px;min-width:200px;
                     box-shadow:0 10px 25px rgba(0,0,0,0.6);border:1px solid rgba(255,255,255,0.1);position:relative;">
                  <div class="popup-close-btn"
                       onclick="event.stopPropagation(); this.closest('.marker_popup_wrapper').style.display='none';"
                       style="position:absolute;top:8px;right:10px;cursor:pointer;color:#aaaaaa;font-weight:bold;font-size:16px;user-select:none;"
                       onmouseover="this.style.color='#ff4757'" onmouseout="this.style.color='#aaaaaa'">&times;</div>
                  <div style="margin-top:2px;margin-bottom:8px;line-height:1.5;color:#55C600;">%s Hints</div>
                  <div>%s</div>
                </div>
              </div>
            </div>
            <style>.my-custom-marker:hover .marker_label{visibility:visible !important;opacity:1 !important;}
                   .my-custom-marker .marker_image_wrapper:hover img{transform:scale(1.1);}
                   .my-custom-marker img{transition:transform 0.2s ease;}
                   .my-custom-marker:has(.marker_popup_wrapper[style*='display: block']) .marker_label{visibility:hidden !important;opacity:0 !important;pointer-events:none !important;}
            </style>
            """.formatted(
                markerImage,
                bg, idClr, idSym, escapeHtml(markerId),
                catClr, catSym, escapeHtml(categoryLabel),
                txt, generalInfo,
                txt, logsCount,
                txt, dateInfo.formatted(markerDate != null ? escapeHtml(markerDate) : ""),
                txt, ownerInfo.formatted(cc.getCreatorName() != null ? escapeHtml(cc.getCreatorName()) : ""),
                popBg, txtP,
                hSym, popup != null ? popup : ""
            );
    }
}
