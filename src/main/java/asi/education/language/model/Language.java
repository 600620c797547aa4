/*
 * Pairs a locale code with its display name, both set once in the constructor.
 */
package asi.education.language.model;

/**
 * A language that the settings dialog offers: its locale code and its name.
 */
public class Language {
    private String code, name;

    public Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }
}
