package com.quariro.amany.target.Utils;

/**
 * Service IDs sent as the ServiceId field in Api calls. The values are server-side keys, so
 * changing one sends payments to a different service.
 */
public class SID {

    /**
     * -----------------------------------
     * Noor Payment
     * -----------------------------------
     */

    public final static String NorDsl = "126";                                //Noor dsl
    /**
     * The discount variant uses its own ID, separate from the regular DSL service.
     */
    public final static String NorDslDis = "125";                             //Noor dsl-Discount



    /**
     * Etisalt
     * ------------------------------------
     * recharge card Etisalt
     * ------------------------------------
     */

    public final static String ChargeCardEtislat = "43";                      //Etisalat Recharge Card (Mobile)

    /**
     * Electricity Bill
     * ---------------------------------------
     */
    public final static String ElectricityBills = "25";


    /**
     * Orange
     * -----------------------------
     * Recharge card Orange
     * -----------------------------
     */

    public final static String ChargeCardOrange = "42";                       //Orange Recharge Card (Mobile)

    /**
     * brekinAlert
     */
    public static final String BrokerAlex = "23"; // Alex broker
    /**
     * Broker services use IDs 23 and 24, close to the electricity ID, so take care to pick the
     * right constant.
     */
    public static final String BrokerAdvertisement = "24"; // braker ads



    /**
     * Government extract services use the low range from 11 to 22.
     */
    public static final String CommercialRegisterExtractorService = "12";

    /**
     * Vodafone
     */
    public final static String TeData = "3";
    /**
     * The mobile recharge card IDs are 10 (Vodafone), 42 (Orange), 43 (Etisalat) and 44 (WE).
     */
    public final static String ChargeCardVodafone = "10";
    public final static String EtislatDsl = "2";
    public final static String VodafoneDsl = "129";


    /**
     * to pay bill
     */
    public final static String MobileEtislatBill = "6";  //"ادفع فاتورةMobileEtisalat"; //Etisalat Prepaid Exchange
    /**
     * The discount bill ID is separate from bill ID 6 and must not be swapped with it.
     */
    public final static String MobileEtislatDis ="71";



    /**
     * Donation
     */

    public static final String Donation_Hospital_500 = "170";//مستشفي ال500 سرير
    /**
     * Donation IDs run from 169 to 182, plus the older 28, 29 and 30. They are not in name order.
     */
    public static final String Donation_Hospital_55  = "169";//مستشفي سرطان 55
    public static final String Donation_Hospital_Awaram  = "171";//مستشفي سرطان الاورمان
    public static final String Donation_AmarAlard  = "172";//معهد باطنة المعمرل الارض
    public static final String Donation_ZewailCity = "174";//مدينة زويل
    public static final String Donation_AboRayash = "173";//مستشفي ابو الريش
    public static final String Donation_Hospital_AinShams = "175";//مستشفي عين شمس
    public static final String Donation_liverFoundation = "176";//مؤسسة الكبد
    public static final String Donation_NourFoundation = "177";//مؤسسة النور
    public static final String Donation_MagdyYaqoub = "178";//مؤسسة مجدي يعقوب
    public static final String Donation_BankAlShefa = "179";//بنك الشفاء
    public static final String Donation_Resala = "180";//مؤسسة رسالة
    public static final String Donation_MasrAl5air = "181";//مصر الخير
    public static final String Donation_Institute_777 = "182"; //سبعة سبعة سبعة
    public static final String DonationBankFood = "28";//بنك الطعام
    public static final String DonationTa7yaMasr = "29";//نهضة مصر
    public static final String DonationBeitEl_zaka = "30";//بيت الزكاة
    /**
     * These three IDs sit in the 364 to 367 range alongside CashU.
     */
    public static final String Sony = "365";
    public static final String Microsoft = "367";
    public static final String ValU = "364";
    public final static String LanPhoneBill = "1";

    /**
     * ----------
     * t-link
     */
    public final static String LinkDotNet = "8";

    /**
     * Gov Services
     */
    public final static String PassportService = "11";

    /**
     * Permium Khadamat
     */
    public final static String SendSignal = "216";
    /**
     * Related schooling services take consecutive IDs, 217 and 218.
     */
    public final static String ScholasticExpenses = "217";
    public final static String ScholarityExpenses2 = "218";
    /**
     * Gov Services
     */
    public final static String PaymentGovernmentServices = "369";

    /**
     * Exam and university fees share the 258 to 293 range with the operator recharge IDs 291 and
     * 292.
     */
    public final static String ExamFees = "258";
    public final static String UniversityExpenses = "293";
    public final static String ChargeVodafoneMard = "291";
    public final static String ChargeEtisalatMard = "292";


    /**
     * broker جبايات
     */
    public static final String ExhaustionAbsence = "322";//اضمحلال الغياب

    /**
     * broker دفع مصروفات
     */
    public static final String PayingOrmanSchoolfees = "370";

    /**
     * Gov Services
     */
    public final static String ExternalDocumentService = "15";
    public final static String MechanicalBirthCertificateService = "20";
    public final static String FirstBirthCertificateService = "18";
    public final static String MechanicalMarriageService = "19";
    public final static String MechanicalDeathService = "13";
    public final static String MechanicalDivorceService = "14";
    public final static String NationalIdAlexService = "22";


    /**
     *   Card first fawry and new fawry API.
     */
    public final static String OneCard = "27"; //فاوري مصري
    /**
     * These IDs sit in the 16 to 35 range. GigatCharge (35) is the service used with addGigat.
     */
    public final static String ExtractSuccessReportService = "16";
    public final static String NationalIdCardService = "21";
    public final static String ActiveOrangeMoney = "77";
    public final static String OrangeDsl = "31";
    public final static String TedtaDis = "33";
    public final static String UPDown = "34";
    public final static String GigatCharge = "35";

    /**
     * Orange Money
     */
    public final static String OrangeMoney = "73"; //تاكد من الرقم
    /**
     * vodafon Cash
     */
    public final static String VodafoneCash = "74"; //تاكد من الرقم
    /**
     * etsilat Cash
     */
    public final static String EtislatCash = "75";
    /**
     * Payment Invoice Company
     */
    public final static String CompanyInvoices = "76";
    /**
     * Payment of bank Egypt
     */
    public final static String PayBankEgypt = "79";
    /**
     * New line land
     *  Orange - we - vodafone - etisalt
     */
    public final static String NewLineLand = "78";


    /**
     * charge air Tel 4
     */
    public final static String AirChargeVodafone = "7";
    /**
     * The air-time IDs are not ordered by operator: Vodafone is 7, Orange 37, WE 38 and Etisalat
     * 39.
     */
    public final static String AirChargeOrange = "37";
    public final static String AirChargeEtislat = "39";
    public final static String AirChargeWE = "38";
    /**
     * charge Air 72
     */
    public final static String AirChargeVodafoneTotal = "26";
    /**
     * Full-value air-time IDs differ from the ones above; Vodafone's is 26, outside the 40 to 41
     * range.
     */
    public final static String AirChargeOrangeTotal = "40";
    public final static String AirChargeEtislatTotal = "41";
    public final static String Performa = "60";


    /**
     * New Tel Mob.
     */
    public final static String NewWE = "195";
    /**
     * Manual New Tel Mob.
     */
    public final static String ManualNewWE = "196";
    /**
     * Buy New Lines Mob.
     */
    public final static String BuyNewLines = "191";
    /**
     * Mobile bills
     */
    public final static String MobileVodafoneBill = "4";//ادفع فاتوره vodaphone
    /**
     * WE's bill ID is 109, unlike the adjacent 4 and 5.
     */
    public final static String MobileOrangeBill = "5";//ادفع فاتورة Orange
    public final static String MobileWeBill = "109";//ادفع فاتورة We

    public static final String GasBills = "232";
    public static final String WaterBills = "234";
    public final static String FawryPay = "239";
    public final static String BeinSport = "127";
    public final static String AlFagr = "211";
    /**
     * Mech - Machine -
     */
    public final static String MachineFawry = "164";
    /**
     * The two machine services take separate IDs, 164 and 204.
     */
    public final static String MachineAman = "204";
    /**
     * Linx Mobile pay
     * */
    public final static String Linx = "247";

    /**
     * Travel and tourism
     */
    public final static String Ehgazly = "245"; // "احجز  وطن على اجهزة فوري";
    /**
     * Travel IDs run from 241 to 246, alongside the entertainment IDs from 237 to 240.
     */
    public final static String EgyptAir = "241";
    public final static String NesmaAir = "244";
    public final static String CairoAir = "242";
    public final static String AlarabiaAir = "243";
    public final static String GoBus = "246";


    /**
     * Movies And EveryThing
     */
    public final static String Edf3ly = "238";
    /**
     * Entertainment and services IDs run from 237 to 240; JapaneseSchoolAchievement is 361 and
     * belongs to another range.
     */
    public final static String CinemaCom = "240";
    public final static String Vezeeta = "237"; //"دفع الكشف في العيادة عن طريق فوري";
    public final static String JapaneseSchoolAchievement = "361";


    /**
     * Tech and Gaming and PC
     */
    public final static String Concer = "251";
    /**
     * The gaming and tech IDs from 248 to 257 are spread across this group and the next one.
     */
    public final static String GooglePlay = "254"; // دفع جوجل بلاي عن طريق فوري
    public final static String XBox = "255";//   دفع خدمات xbox  عن طريق فوري
    public final static String ITones = "257"; //Apple iTunes
    public final static String Skype = "253";
    public final static String WolfTeam = "250";
    public final static String FeeEnrollmentParticipationTeachers = "360";
    /**
     * CLoud Services and Data Servers and Webitiea
     */
    public final static String Amazon = "252"; // "دفع امازون عن طريق فوري";
//    new gaming
    public final static String WafrhaCom = "248"; // دفع وافرها عن طريق فوري
    /**
     * These IDs belong to the same 236 to 256 range as the gaming group above.
     */
    public final static String CrossFire = "249"; // "دفع كروس فاير عن طريق فوري";
    public final static String BTech = "236"; //"دفع btech عن طريق فوري";
    public final static String PlayStation = "256";  //"دفع خدمات playstation عن طريق فوري";

    /**
     * Medical
     * New API
     */
    public final static String InsurancesAllianz = "220";  // to pay insurance
    /**
     * These IDs are outside the medical range despite the heading.
     */
    public final static String Olx = "342"; //ادفع على منصة اوليكس
    public static final String ChargeCardWe = "44";
    /**
     * عمليات خاصة تتم عن طريق الحسبة
     */
    public final static String EtisalatDslDis = "36";

    /**
     * CashU
     */
    public static final String CashU = "366";
}
