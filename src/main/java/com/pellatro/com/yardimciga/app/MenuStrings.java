/*
 * Turkish UI labels kept as static strings. The restart and about labels are final, while the
 * others are plain statics that any code in the package can reassign.
 */
package com.pellatro.com.yardimciga.app;

class MenuStrings {

    public final static String restartLabel = "Tekrar Başlat";
    public static final String aboutLabel = "Hakkında";

    public static String locationErrorMessage = "Yer tespiti yapılamadı. Yer bilgileri için lütfen cihazın kendi ayarlarından KONUM SERVISLERI, KONUMA ERISIMI ve KABLOSUZ AĞLARI KULLAN seçeneğini açınız. Sonrasında uygulamayı tekrar açmanız gerekebilir.";
    public static String chatLabel = "Sohbet";
    public static String encyclopediaLabel = "Ansiklopedik Bilgi";
    public static String guideLabel = "Rehber";
    public static String toolsLabel = "Araçlar";
    public static String memoryLabel = "Bellek";
    public static String shareLabel = "Paylaş";
}
