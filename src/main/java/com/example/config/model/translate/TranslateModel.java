/*
 * Maps the translate endpoint's JSON answer onto mutable beans. The outer object holds data, data
 * holds the translations list, and each entry carries the translated text and the detected source
 * language. A reader walks down these three levels through the getters.
 */
package com.example.config.model.translate;

import java.util.List;

/** The translate endpoint's answer: data.translations[i].translatedText, one per text sent. */
public class TranslateModel {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        /**
         * Left null when the answer lacks this array, so callers check it before indexing.
         */
        private List<TranslationsBean> translations;

        public List<TranslationsBean> getTranslations() { return translations; }
        public void setTranslations(List<TranslationsBean> translations) { this.translations = translations; }

        public static class TranslationsBean {
            private String translatedText;
            private String detectedSourceLanguage;

            public String getDetectedSourceLanguage() { return detectedSourceLanguage; }
            public void setDetectedSourceLanguage(String detectedSourceLanguage) { this.detectedSourceLanguage = detectedSourceLanguage; }

            public String getTranslatedText() { return translatedText; }
            public void setTranslatedText(String translatedText) { this.translatedText = translatedText; }
        }
    }
}
