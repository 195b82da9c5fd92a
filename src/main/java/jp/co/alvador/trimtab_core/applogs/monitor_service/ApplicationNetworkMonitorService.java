package jp.co.alvador.trimtab_core.applogs.monitor_service;

import android.content.Intent;
import android.net.TrafficStats;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.alvador.trimtab_core.applogs.base.AppLogService;
import jp.co.alvador.trimtab_core.util.ProcessManager;
import jp.co.alvador.trimtab_core.util.ProcessManager.ProcessInfo;

import org.json.JSONArray;

/**
 * Logs per-package mobile and Wi-Fi byte counts since the previous run. The per-UID deltas are
 * split between the two networks using the device-wide mobile/total ratio.
 */
public class ApplicationNetworkMonitorService extends AppLogService {

    private static final String MOBILE_TRAFFIC_USAGES_KEY = "mobile_traffic_usages";
    private static final String WIFI_TRAFFIC_USAGES_KEY = "wifi_traffic_usages";

    public ApplicationNetworkMonitorService() {
        super("ApplicationNetworkMonitorService");
    }

    private JSONArray buildUsageArray(Map<String, TrafficDifference> uidTrafficDifferenceMap, double rateRx, double rateTx) {
        JSONArray trafficUsageLog = new JSONArray();

        for (Map.Entry<String, TrafficDifference> usage : uidTrafficDifferenceMap.entrySet()) {
            TrafficDifference trafficDifference = usage.getValue();
            // The cast truncates toward zero. Example: rxDelta 400 with a mobile rate of 0.25
            // gives 100 bytes, and with the Wi-Fi rate of 0.75 gives 300.
            long rxBytes = (long) (trafficDifference.getRxDelta() * rateRx);
            long txBytes = (long) (trafficDifference.getTxDelta() * rateTx);

            // Record layout: [packageName, rxBytes, txBytes].
            JSONArray trafficUsage = new JSONArray();
            trafficUsage.put(usage.getKey());
            trafficUsage.put(rxBytes);
            trafficUsage.put(txBytes);

            trafficUsageLog.put(trafficUsage);
        }
        return trafficUsageLog;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String deviceId = getDeviceId(intent);

        ProcessManager processManager = ProcessManager.getInstance(this);

        // Both trackers are static singletons, so their snapshots carry over between intents only
        // while the process lives.
        TotalTrafficTracker totalTracker = TotalTrafficTracker.getInstance();
        UidTrafficRegistry uidTrafficRegistry = UidTrafficRegistry.getInstance();

        List<ProcessInfo> uidEntries = processManager.getRunningProcesses();

        // Sampling replaces the stored device snapshot, so each call measures the interval since
        // the previous call.
        TrafficRate rate = totalTracker.sampleRate(uidEntries);

        // The same per-package deltas feed both logs; only the rate applied to them differs.
        Map<String, TrafficDifference> uidTrafficDifferenceMap = uidTrafficRegistry.collectUsageByPackage(uidEntries);

        // A zero mobile rate or an empty delta map suppresses this log.
        boolean mobileUsageFound = rate.hasMobileTraffic() && uidTrafficDifferenceMap.size() != 0;
        if (mobileUsageFound) {
            JSONArray trafficUsageLog = buildUsageArray(uidTrafficDifferenceMap, rate.getMobileRxRate(), rate.getMobileTxRate());
            logEvent(MOBILE_TRAFFIC_USAGES_KEY, deviceId, trafficUsageLog);
        }

        boolean wifiUsageFound = rate.hasWifiTraffic() && uidTrafficDifferenceMap.size() != 0;
        if (wifiUsageFound) {
            JSONArray trafficUsageLog = buildUsageArray(uidTrafficDifferenceMap, rate.getWifiRxRate(), rate.getWifiTxRate());
            logEvent(WIFI_TRAFFIC_USAGES_KEY, deviceId, trafficUsageLog);
        }
    }


    // Singleton that keeps the last device-wide snapshot to compute traffic rates.
    private static class TotalTrafficTracker {

        // 総量の差分計算用のインスタンス。
        private TrafficAmount lastSnapshot = new TrafficAmount();

        // シングルトン。
        private static TotalTrafficTracker INSTANCE = new TotalTrafficTracker();

        public static TotalTrafficTracker getInstance(){
            return INSTANCE;
        }

        /**
         * スナップショットを取得して差分を計上する。
         *
         * @param uidEntries Collections of network usage per uid.
         * @return the traffic rates since the last sample.
         */
        public TrafficRate sampleRate(List<ProcessInfo> uidEntries) {
            synchronized (lastSnapshot) {
                TrafficAmount newSnapshot = new TrafficAmount();
                // The first call compares against the snapshot taken when this class was
                // initialised.
                TrafficRate rate = RateCalculator.computeRate(lastSnapshot, newSnapshot);
                lastSnapshot = newSnapshot;
                return rate;
            }
        }

    }

    // Singleton that takes per-UID snapshots and hands them to the tracker.
    private static class UidTrafficRegistry {

        private static UidTrafficRegistry INSTANCE = new UidTrafficRegistry();
        private UidTrafficTracker tracker = new UidTrafficTracker();

        public static UidTrafficRegistry getInstance() {
            return INSTANCE;
        }

        /**
         * Collect usage differences by using trackers.
         *
         * @param uidEntries Collections of network usage per uid.
         * @return 新しい総量の差分
         */
        private Map<String, TrafficDifference> collectUsageByPackage(List<ProcessInfo> uidEntries) {
            synchronized (tracker) {
                // The per-UID counters are read and compared against the stored ones while the
                // tracker lock is held.
                Map<Integer, UidTraffic> uidTrafficSnapshots = takeUidSnapshots(uidEntries);

                return tracker.computeUsageByPackage(uidTrafficSnapshots, uidEntries);
            }
        }

        /**
         * Take snapshots of traffic for calcurate difference.
         *
         * @param uidEntries Collections of network usage per uid.
         */
        private Map<Integer, UidTraffic> takeUidSnapshots(List<ProcessInfo> uidEntries) {
            Map<Integer, UidTraffic> uidTrafficSnapshots = new TreeMap<Integer, UidTraffic>();
            //スナップショットリストの初期化
            for (ProcessInfo uidEntry : uidEntries) {
                // Entries that are not UID entries are skipped. A UID listed more than once is
                // read only once.
                if (!uidEntry.hasInternet()) continue;

                Integer uid = uidEntry.getUid();
                if (uidTrafficSnapshots.containsKey(uid)) continue;

                UidTraffic uidSnapshot = new UidTraffic(uid);
                uidTrafficSnapshots.put(uid, uidSnapshot);
            }
            return uidTrafficSnapshots;
        }

    }

    // Math: d = new - old
    private static class TrafficDifference {
        private final long rxDelta;
        private final long txDelta;

        public TrafficDifference(UidTraffic newTraffic, UidTraffic oldTraffic) {
            super();
            // Example: new rx 1500 and old rx 1000 give rxDelta 500. A delta can be negative if
            // that counter dropped while the other one grew.
            rxDelta = newTraffic.getRxBytes() - oldTraffic.getRxBytes();
            txDelta = newTraffic.getTxBytes() - oldTraffic.getTxBytes();
        }

        public long getRxDelta() {
            return rxDelta;
        }

        public long getTxDelta() {
            return txDelta;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            TrafficDifference other = (TrafficDifference) obj;
            if (rxDelta != other.rxDelta) return false;
            if (txDelta != other.txDelta) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (int) (rxDelta ^ (rxDelta >>> 32));
            result = prime * result + (int) (txDelta ^ (txDelta >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return String.format("[rx:%8d  tx:%8d]", rxDelta, txDelta);
        }

    }

    /**
     * ある時点での通信量の"差分"を計算するクラス
     * <p>
     * 前に取得した"パッケージごとのUidに対応する"ある時点での各通信量（UidTraffic）を
     * 現在のそれと比較する。
     * <p>
     * 計算して得られた通信量の差分をmapDeltasToPackagesメソッドによりパッケージごとに分配し、Map<String, TrafficDifference>を返す。
     */
    private static class UidTrafficTracker {
        /**
         * Holds the last snapshot per UID between calls. It starts empty, so the first call only
         * stores values and returns no deltas.
         */
        private final Map<Integer, UidTraffic> uidTrafficSnapshots = new TreeMap<Integer, UidTraffic>();


        /**
         * Compute difference of UidTraffic between two Map of Integer(uid) - UidTraffic,
         * and store the latest values into older.
         *
         * @param older  A map that key is uid, value is UidTraffic, which is already stored.
         * @param latest A map that key is uid, value is UidTraffic, which is obtained recently.
         * @return 2つの間の差分を計算した結果を返す。 key is uid, value is TrafficDifference.
         */
        static Map<Integer, TrafficDifference> computeDeltas(Map<Integer, UidTraffic> older, Map<Integer, UidTraffic> latest) {

            Map<Integer, TrafficDifference> deltas = new TreeMap<Integer, TrafficDifference>();

            Iterator<Map.Entry<Integer, UidTraffic>> it = latest.entrySet().iterator();

            //すべてのlatestの通信量について
            while (it.hasNext()) {
                Map.Entry<Integer, UidTraffic> entry = it.next();

                Integer uid = entry.getKey();
                UidTraffic traffic = entry.getValue();

                //古いSnapshotにも同じuidのUidTrafficが存在した場合に
                if (older.containsKey(uid)) {
                    UidTraffic lastTraffic = older.get(uid);

                    //前回からRxもTxもただの1も増加していない場合はなかったことにする。
                    if (lastTraffic.isBelow(traffic)) {
                        deltas.put(uid, new TrafficDifference(traffic, lastTraffic));
                    }
                }

                // The stored snapshot is replaced for every UID in latest, whether or not a delta
                // was recorded, so the next call diffs against this sample. UIDs missing from
                // latest keep their old value.
                older.put(uid, traffic);
            }
            return deltas;
        }

        /**
         * Uid=パッケージ名についての情報のMapを受け取って、同じパッケージ名重複なしでまとめたMapをつくって返す。
         * <p>
         * ここで渡されたuidTrafficDifferenceMapのkeyに対応するuidをパッケージ名に変換する。
         *
         * @param uidTrafficDifferenceMap key is uid, value is TrafficDifference.
         * @param uidEntries              Collections of network usage per uid.
         * @return key is package name, value is TrafficDifference.
         */
        static Map<String, TrafficDifference> mapDeltasToPackages(Map<Integer, TrafficDifference> uidTrafficDifferenceMap, List<ProcessInfo> uidEntries) {
            Map<String, TrafficDifference> parsedDeltas = new TreeMap<String, TrafficDifference>();

            //Uid vs TrafficDifference のマップを全探索
            for (Map.Entry<Integer, TrafficDifference> entry : uidTrafficDifferenceMap.entrySet()) {
                Integer key = entry.getKey();
                TrafficDifference trafficDifference = entry.getValue();

                for (ProcessInfo uidEntry : uidEntries) {
                    //そのパッケージがuID関係のものであり、かつそのUidが先に取り出したUidと等しいならば
                    if (uidEntry.hasInternet() && key.equals(uidEntry.getUid())) {
                        // Every package sharing a UID receives that UID's whole delta, not a share
                        // of it. If a package appears under several UIDs, the highest UID wins,
                        // because the map is visited in ascending order.
                        String[] packageNames = uidEntry.getPackageNames();
                        for (String packageName : packageNames) {
                            parsedDeltas.put(packageName, trafficDifference);
                        }
                    }
                }
            }
            return parsedDeltas;
        }


        /**
         * 各パッケージのuidに対応する前回計測結果のトラフィック量と、最新のものとの差分を計算してMapを返す。
         *
         * @param newUidTrafficSnapshots latest snapshots, key is uid.
         * @param uidEntries             Collections of network usage per uid.
         * @return key = package name, value = TrafficDifference
         */
        public Map<String, TrafficDifference> computeUsageByPackage(Map<Integer, UidTraffic> newUidTrafficSnapshots, List<ProcessInfo> uidEntries) {
            // computeDeltas updates uidTrafficSnapshots in place, which advances the baseline for
            // the next call.
            Map<Integer, TrafficDifference> deltas = computeDeltas(uidTrafficSnapshots, newUidTrafficSnapshots);
            return mapDeltasToPackages(deltas, uidEntries);

        }

    }

    /**
     * Bytes received and transmitted by a UID since boot.
     */
    public static class UidTraffic {
        private final long rxBytes;
        private final long txBytes;

        /**
         * Reads this UID's byte counters since boot at construction time.
         */
        public UidTraffic(int uid) {
            rxBytes = TrafficStats.getUidRxBytes(uid);
            txBytes = TrafficStats.getUidTxBytes(uid);
        }

        /**
         * Builds a snapshot from given values without reading TrafficStats.
         */
        UidTraffic(long rxBytes, long txBytes) {
            this.rxBytes = rxBytes;
            this.txBytes = txBytes;
        }

        public long getRxBytes() {
            return rxBytes;
        }

        /**
         * True when this snapshot's rx or tx is below the other snapshot's.
         */
        public boolean isBelow(UidTraffic anotherTraffic) {
            return rxBytes < anotherTraffic.getRxBytes()
                    || txBytes < anotherTraffic.getTxBytes();
        }

        public long getTxBytes() {
            return txBytes;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            UidTraffic other = (UidTraffic) obj;
            if (rxBytes != other.rxBytes) return false;
            if (txBytes != other.txBytes) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (int) (rxBytes ^ (rxBytes >>> 32));
            result = prime * result + (int) (txBytes ^ (txBytes >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return String.format("[rx:%8d  tx:%8d]", rxBytes, txBytes);
        }

    }


    // Share of received and sent traffic that went over Wi-Fi and over mobile.
    private static class TrafficRate {
        private final double wifiRxRate;
        private final double wifiTxRate;
        private final double mobileRxRate;
        private final double mobileTxRate;

        public TrafficRate(double wifiRxRate, double wifiTxRate, double mobileRxRate,
                           double mobileTxRate) {
            super();
            this.wifiRxRate = wifiRxRate;
            this.wifiTxRate = wifiTxRate;
            this.mobileRxRate = mobileRxRate;
            this.mobileTxRate = mobileTxRate;
        }

        public double getWifiRxRate() {
            return wifiRxRate;
        }

        public double getWifiTxRate() {
            return wifiTxRate;
        }

        public double getMobileRxRate() {
            return mobileRxRate;
        }

        public double getMobileTxRate() {
            return mobileTxRate;
        }

        /**
         * A zero rate makes the caller skip the matching log.
         */
        public boolean hasWifiTraffic() {
            return wifiRxRate != 0 || wifiTxRate != 0;
        }

        public boolean hasMobileTraffic() {
            return mobileRxRate != 0 || mobileTxRate != 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            TrafficRate other = (TrafficRate) obj;
            if (Double.doubleToLongBits(mobileRxRate) != Double.doubleToLongBits(other.mobileRxRate))
                return false;
            if (Double.doubleToLongBits(mobileTxRate) != Double.doubleToLongBits(other.mobileTxRate))
                return false;
            if (Double.doubleToLongBits(wifiRxRate) != Double.doubleToLongBits(other.wifiRxRate))
                return false;
            if (Double.doubleToLongBits(wifiTxRate) != Double.doubleToLongBits(other.wifiTxRate))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            long temp;
            temp = Double.doubleToLongBits(mobileRxRate);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(mobileTxRate);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(wifiRxRate);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(wifiTxRate);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "TrafficRate ["
                    + "WifiRxRate=" + wifiRxRate
                    + ", WifiTxRate=" + wifiTxRate
                    + ", MobileRxRate=" + mobileRxRate
                    + ", MobileTxRate=" + mobileTxRate
                    + "]";
        }
    }


    // Because per-UID counters do not separate Wi-Fi from mobile traffic,
    // the split is estimated from the device-wide counters.
    private static class RateCalculator {

        /**
         * Snapshots that are not comparable give all-zero rates, so no traffic is logged this
         * round.
         */
        public static TrafficRate computeRate(TrafficAmount older, TrafficAmount newer) {
            if (!isComparable(older, newer))
                return new TrafficRate(0, 0, 0, 0);

            // If any counter went down, the old snapshot is ignored and the since-boot ratio of
            // the new one is used instead.
            if (older.isResetFrom(newer))
                return rateFromAmount(newer);

            // When a total has not changed, both shares for that direction are 0; this also avoids
            // dividing by zero. Example: total rx 10000 → 11000 and mobile rx 2000 → 2250 give
            // mobile 0.25 and Wi-Fi 0.75.
            double newMobileRx = newer.getTotalRxBytes() == older.getTotalRxBytes() ? 0 : ratio(newer.getMobileRxBytes(), older.getMobileRxBytes(), newer.getTotalRxBytes(), older.getTotalRxBytes());
            double newWifiRx = newer.getTotalRxBytes() == older.getTotalRxBytes() ? 0 : 1 - newMobileRx;

            double newMobileTx = newer.getTotalTxBytes() == older.getTotalTxBytes() ? 0 : ratio(newer.getMobileTxBytes(), older.getMobileTxBytes(), newer.getTotalTxBytes(), older.getTotalTxBytes());
            double newWifiTx = newer.getTotalTxBytes() == older.getTotalTxBytes() ? 0 : 1 - newMobileTx;

            return new TrafficRate(newWifiRx, newWifiTx, newMobileRx, newMobileTx);
        }

        static boolean isComparable(TrafficAmount older, TrafficAmount newer) {
            // Fails when either side has a negative counter or a mobile count above its total.
            return !older.hasNegativeCounter()
                    && !newer.hasNegativeCounter()
                    && !older.hasInconsistentTotals()
                    && !newer.hasInconsistentTotals();
        }

        /**
         * Returns the part's share of the interval's growth. Callers must ensure the two totals
         * differ.
         */
        static double ratio(long newPart, long oldPart, long newTotal, long oldTotal) {
            return (double) (newPart - oldPart) / (newTotal - oldTotal);
        }

        static TrafficRate rateFromAmount(TrafficAmount newer) {
            // A zero total gives 0 for both shares.
            double mobileRx = newer.getTotalRxBytes() == 0 ? 0 : (double) newer.getMobileRxBytes() / newer.getTotalRxBytes();
            double wifiRx = newer.getTotalRxBytes() == 0 ? 0 : 1.0 - mobileRx;

            double mobileTx = newer.getTotalTxBytes() == 0 ? 0 : (double) newer.getMobileTxBytes() / newer.getTotalTxBytes();
            double wifiTx = newer.getTotalTxBytes() == 0 ? 0 : 1.0 - mobileTx;
            return new TrafficRate(wifiRx, wifiTx, mobileRx, mobileTx);
        }
    }

    /**
     * Device-wide mobile and total byte counters at one point in time.
     */
    private static class TrafficAmount {

        /**
         * コンストラクタにより現在のバイト数を取得する
         */
        private final long mobileRxBytes;
        private final long mobileTxBytes;
        private final long totalRxBytes;
        private final long totalTxBytes;

        /**
         * Snapshot of the four device-wide counters at the moment of construction.
         */
        public TrafficAmount() {
            super();
            this.mobileRxBytes = TrafficStats.getMobileRxBytes();
            this.mobileTxBytes = TrafficStats.getMobileTxBytes();
            this.totalRxBytes = TrafficStats.getTotalRxBytes();
            this.totalTxBytes = TrafficStats.getTotalTxBytes();
        }

        /**
         * Getters which is need to calcurate delta between previous TrafficAmount instances and latest one.
         */
        long getMobileRxBytes() {
            return mobileRxBytes;
        }

        long getMobileTxBytes() {
            return mobileTxBytes;
        }

        long getTotalRxBytes() {
            return totalRxBytes;
        }

        long getTotalTxBytes() {
            return totalTxBytes;
        }

        /**
         * TrafficStats returns UNSUPPORTED (-1) when a counter is unavailable; this check catches
         * that.
         */
        boolean hasNegativeCounter() {
            return mobileRxBytes < 0
                    || mobileTxBytes < 0
                    || totalRxBytes < 0
                    || totalTxBytes < 0;
        }

        /**
         * True when any counter in newAmount is below the same counter in this snapshot.
         */
        boolean isResetFrom(TrafficAmount newAmount) {
            return newAmount.getMobileRxBytes() < mobileRxBytes
                    || newAmount.getMobileTxBytes() < mobileTxBytes
                    || newAmount.getTotalRxBytes() < totalRxBytes
                    || newAmount.getTotalTxBytes() < totalTxBytes;
        }

        boolean hasInconsistentTotals() {
            return totalRxBytes < mobileRxBytes
                    || totalTxBytes < mobileTxBytes;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            TrafficAmount other = (TrafficAmount) obj;
            if (mobileRxBytes != other.mobileRxBytes) return false;
            if (mobileTxBytes != other.mobileTxBytes) return false;
            if (totalRxBytes != other.totalRxBytes) return false;
            if (totalTxBytes != other.totalTxBytes) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 81;
            result = prime * result + (int) (mobileRxBytes ^ (mobileRxBytes >>> 32));
            result = prime * result + (int) (mobileTxBytes ^ (mobileTxBytes >>> 32));
            result = prime
                    * result
                    + (int) (totalRxBytes ^ (totalRxBytes >>> 32));
            result = prime * result + (int) (totalTxBytes ^ (totalTxBytes >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "TrafficAmount [MobileRxBytes=" + mobileRxBytes + ", MobileTxBytes=" + mobileTxBytes + ", TotalRxBytes=" + totalRxBytes + ", TotalTxBytes="
                    + totalTxBytes + "]";
        }

    }
}
