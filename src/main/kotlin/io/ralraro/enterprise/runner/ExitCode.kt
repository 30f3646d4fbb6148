package io.ralraro.enterprise.runner

enum class ExitCode(val code: Int) {
    SUCCESS(0),
    FAILURE(1);

    companion object {
        fun fromCode(code: Int): ExitCode {
            // Any unknown code maps to FAILURE, so stray codes are never read as success.
            return entries.find { it.code == code } ?: FAILURE
        }
    }

    // A failure is kept; otherwise the other code is returned.
    fun combine(other: ExitCode): ExitCode {
        // Folding results with combine keeps the first FAILURE.
        return if (this == FAILURE) this else other
    }
}
