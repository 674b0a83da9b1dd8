/*
 * Integer codes stored as reminderType: 0 marks a timer and 1 a reminder.
 */
package reminders.alarm

enum class ReminderKind(val rawValue: Int) {
    TIMER(0),
    REMINDER(1);

    companion object
}
