package updatecheck

import com.solmelia.builtin.updatecheck.UpdateInfo

/**
 * The console's update id (UpdateInfoManager keeps it). Its users also name it
 * ConsoleUpdateInfoSource, ConsoleUpdateInfoProvider and ConsoleUpdateInfoRepository.
 */
interface ConsoleUpdateInfo {
    /**
     * A val, so users of this interface can read the id but not replace it.
     */
    val updateInfo: UpdateInfo
}
